/*
 * Gives every data access object subclass a commons-logging logger named after its concrete
 * runtime class.
 */
package com.sybase.ua.util.dao;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class DAOBase {

   protected Log log;

   /**
    * Default Constructor
    */
   public DAOBase(){
      log = LogFactory.getLog(this.getClass());
   }
}
