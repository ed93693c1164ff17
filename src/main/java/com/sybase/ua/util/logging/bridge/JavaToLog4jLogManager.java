package com.sybase.ua.util.logging.bridge;

import java.io.IOException;
import java.io.InputStream;
import java.util.logging.LogManager;
import java.util.logging.Logger;

/**
 * Custom java log manager so we can properly initialize later loggers
 *
 */
public class JavaToLog4jLogManager extends LogManager {
   
   /**
    * Every logger this manager registers shares this one handler.
    */
   private final DefaultJavaToLog4jBridgeHandler _bridgeHandler = DefaultJavaToLog4jBridgeHandler.getDefault();
   
   @Override
   public void readConfiguration() throws IOException, SecurityException {
      super.readConfiguration();
   }

   @Override
   public void readConfiguration(InputStream ins) throws IOException, SecurityException {
      super.readConfiguration(ins);
   }

   /**
    * Every registered logger is a JavaBridgedLogger. Any other logger is replaced by a new one
    * with the same name and resource bundle before it is stored.
    */
   @Override
   public synchronized boolean addLogger(Logger logger) {
      JavaBridgedLogger bridgeLogger = null;
      if (logger instanceof JavaBridgedLogger) {
         bridgeLogger = (JavaBridgedLogger)logger;
      }
      else {
         bridgeLogger = new JavaBridgedLogger(_bridgeHandler, logger.getName(), logger.getResourceBundleName());
      }
      
      final boolean added = super.addLogger(bridgeLogger);
      // Bridging runs only when the name was not registered before.
      if (added) {
         JavaToLog4jBridge.bridgeLogging(_bridgeHandler, logger);
      }
      
      // when the bridged logger stands in for the given one, the caller must look it up by name
      return added && bridgeLogger == logger;
   }

   @Override
   public synchronized Logger getLogger(final String name) {
      return super.getLogger(name);
   }
}
