/*
 * Implements every ProcessListener callback by logging one line that names the process by its
 * display name, at the given level (DEBUG by default). The no-argument constructor leaves the
 * logger null, so every callback does nothing. A subclass can then override only the events it
 * needs.
 */
package com.sybase.ua.util.process;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class ProcessListenerAdapter implements ProcessListener {
   
   /**
    * If the logger or level is null, every callback returns at once.
    */
   private Logger _logger = null;
   private Level _level = null;
   
   public ProcessListenerAdapter() { }

   public ProcessListenerAdapter(Logger logger) {
      this(logger, Level.DEBUG);
   }

   public ProcessListenerAdapter(Logger logger, Level level) {
      this._logger = logger;
      this._level = level;
   }

   @Override
   public void processCompleted(ProcessHandler ph, Integer exitValue) {
      // The guard comes before the message is built, so a disabled level costs no string
      // concatenation. Every callback repeats the same guard.
      if ((_logger == null) || (_level == null) || !_logger.isEnabledFor(_level)) {
         return;
      }
      
      // The exit value is printed as given, so a null value appears as "null".
      _logger.log(_level, "Process " + ph.getDisplayName() + " completed with exit value " + exitValue);
   }

   @Override
   public void processEndOfStream(ProcessHandler ph) {
      if ((_logger == null) || (_level == null) || !_logger.isEnabledFor(_level)) {
         return;
      }
      
      _logger.log(_level, "Process " + ph.getDisplayName() + " reached the end of the process output stream");
   }
   
   @Override
   public void processInterrupted(ProcessHandler ph) {
      if ((_logger == null) || (_level == null) || !_logger.isEnabledFor(_level)) {
         return;
      }
      
      _logger.log(_level, "Process " + ph.getDisplayName() + " was interrupted waiting for exit.");
   }
   
   @Override
   public void processKilled(ProcessHandler ph) {
      if ((_logger == null) || (_level == null) || !_logger.isEnabledFor(_level)) {
         return;
      }
      
      _logger.log(_level, "Process " + ph.getDisplayName() + " killed.");
   }

   @Override
   public void processStarted(ProcessHandler ph) {
      if ((_logger == null) || (_level == null) || !_logger.isEnabledFor(_level)) {
         return;
      }
      
      _logger.log(_level, "Process " + ph.getDisplayName() + " started.");
   }

   @Override
   public void processStarting(ProcessHandler ph) {
      if ((_logger == null) || (_level == null) || !_logger.isEnabledFor(_level)) {
         return;
      }
      
      _logger.log(_level, "Process " + ph.getDisplayName() + " is starting.");
   }

   @Override
   public void processStartupFailed(ProcessHandler ph, Throwable exception) {
      if ((_logger == null) || (_level == null) || !_logger.isEnabledFor(_level)) {
         return;
      }
      
      // Only the exception's message is logged, not its stack trace.
      _logger.log(_level, "Process " + ph.getDisplayName() + " failed to start: " + exception.getMessage());
   }

}
