/*
 * Logs each process output line to a log4j logger at one fixed level, DEBUG unless another is
 * given. A null logger or level, or the level OFF, makes every message be dropped.
 */
package com.sybase.ua.util.process;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class LoggingMessageHandler implements IMessageHandler {
   
   private final Logger _logger;
   private final Level _level;

   public LoggingMessageHandler(Logger logger) {
      this(logger, Level.DEBUG);
   }
   
   public LoggingMessageHandler(Logger logger, Level level) {
      _logger = logger;
      _level = level;
   }

   @Override
   public void handleMessage(String message) {
      if ((_logger == null) || (_level == null) || (_level.equals(Level.OFF))) {
         return;
      }
      
      if (_logger.isEnabledFor(_level)) {
         _logger.log(_level, message);
      }
   }
   
}
