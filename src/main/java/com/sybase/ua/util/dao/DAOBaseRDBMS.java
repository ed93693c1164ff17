package com.sybase.ua.util.dao;

import java.sql.Connection;

/**
 * <h3>DAOBaseRDBMS - An Abstract class for all Data Access Objects for RDBMS database.</h3> 
 */

public abstract class DAOBaseRDBMS extends DAOBase {
   
   protected Connection conn;
   
   /* constructor */
   public DAOBaseRDBMS(Connection jdbcConnection){
      super();
      // The connection is kept as given; this class neither opens nor closes it.
      conn=jdbcConnection;
   }
   
   public Connection getDBConnection(){
      return conn;
   }
}
