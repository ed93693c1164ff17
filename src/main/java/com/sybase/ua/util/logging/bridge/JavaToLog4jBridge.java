/*
 * Connects java.util.logging to log4j by putting one DefaultJavaToLog4jBridgeHandler on the root
 * JUL logger and copying log4j's levels onto JUL loggers. The first overload picks a record
 * converter and uses its LogLevelConverter to turn the log4j root level into a JUL level for the
 * root. It then sends every other named logger the LogManager knows through the per-logger
 * overloads. Each of those loggers takes its log4j logger's effective level and loses its own
 * handlers. A logger that forwards to its parents gets no handler of its own.
 */
package com.sybase.ua.util.logging.bridge;

import java.util.Enumeration;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.Logger;

/**
 * Logging bridge for java.util.logging <-> log4j
 */
public final class JavaToLog4jBridge {
   
   public static final void bridgeLogging() {
      bridgeLogging(null);
   }
   
   public static final void bridgeLogging(final LogRecordConverter recordConverter) {
      // A null converter falls back to the DefaultLogRecordConverter singleton, so the no-argument
      // overload always has a converter.
      final LogRecordConverter recordConvert =  recordConverter != null ? recordConverter : DefaultLogRecordConverter.getInstance();
      
      final DefaultJavaToLog4jBridgeHandler bridgeHandler = new DefaultJavaToLog4jBridgeHandler(recordConvert);

      final Logger rootLogger = LogManager.getLogManager().getLogger("");
      final Level javaLevel = recordConvert.getLogLevelConverter().convertLog4JLevel(org.apache.log4j.Logger.getRootLogger().getLevel());
      rootLogger.setLevel(javaLevel);
      rootLogger.addHandler(bridgeHandler);
      
      Enumeration<String> e = LogManager.getLogManager().getLoggerNames();
      while(e.hasMoreElements()) {
         String loggerName = e.nextElement();
         // The empty name is the root logger, which is configured above. Sending it through the
         // per-logger path would remove the bridge handler just added, and would only put it back
         // if the root had parent handlers switched off.
         if (loggerName.isEmpty()) {
            continue;
         }
         
         bridgeLogging(bridgeHandler, loggerName);
      }
   }
   
   public static final void bridgeLogging(final DefaultJavaToLog4jBridgeHandler bridgeHandler, final String loggerName) {
      final Logger javaLogger = LogManager.getLogManager().getLogger(loggerName);
      bridgeLogging(bridgeHandler, javaLogger);
   }
   
   /**
    * The handler must be non-null, since its converter is read below even when no handler is
    * added.
    */
   public static final void bridgeLogging(final DefaultJavaToLog4jBridgeHandler bridgeHandler, final Logger javaLogger) {
      if (javaLogger == null) {
         return; //something is broken
      }

      if (javaLogger instanceof JavaBridgedLogger) {
         return; //we have already bridged this logger, prevent infinite loops..
      }
      
      final org.apache.log4j.Logger log4jLogger = org.apache.log4j.Logger.getLogger(javaLogger.getName());
      // The effective level is used, so a log4j logger with no level of its own takes the level of
      // its nearest log4j ancestor.
      org.apache.log4j.Level log4jLevel = log4jLogger.getEffectiveLevel();
      Level log4jJavaLevel = bridgeHandler.getLogRecordConverter().getLogLevelConverter().convertLog4JLevel(log4jLevel);
      javaLogger.setLevel(log4jJavaLevel);
      
      //remove all other handlers from the java logger.
      for(Handler h : javaLogger.getHandlers()) {
         javaLogger.removeHandler(h);
      }
      
      //unless our handler isn't already in javaLogger's handlers since it isn't using the default parent (for this logger)
      if (!javaLogger.getUseParentHandlers()) {
         // A logger that forwards to its parents passes records to its ancestors' handlers, such
         // as the one the first overload puts on the root. One that doesn't would log nowhere once
         // stripped, so it gets the bridge handler directly.
         javaLogger.addHandler(bridgeHandler);
      }
   }
   
   private JavaToLog4jBridge() { }
}
