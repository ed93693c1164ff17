/*
 * Holds an ordered list of ProcessHandlers and runs them as one group. startGroup starts, in list
 * order, each handler that isn't running, with an optional pause after each one. The other methods
 * count, look up or kill the handlers. When killOnShutdown is set, startGroup registers a JVM
 * shutdown hook that calls killAll, and killAll removes that hook again.
 */
package com.sybase.ua.util.process;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;

public class ProcessHandlerGroup {
   private static Logger _logger = Logger.getLogger(ProcessHandlerGroup.class);
   
   private final List<ProcessHandler> _processGroup = new LinkedList<ProcessHandler>();
   
   private String _displayName;
   private boolean _killOnShutdown = false;
   /**
    * The pause is in milliseconds. A null or non-positive value means the handlers start back to
    * back.
    */
   private Long _delayBetweenStartup = 0L;
   /**
    * The flag is read when the hook runs, so clearing killOnShutdown after registration makes the
    * hook do nothing.
    */
   private final Thread _shutdownHook = new Thread("ProcessHandlerGroupShutdownHook") {
      @Override
      public void run() {
         if (_killOnShutdown) {
            killAll();
         }
      }
   };
   
   public ProcessHandlerGroup(String displayName) {
      this._displayName = displayName;
   }
   
   public void addCommand(ProcessHandler ph) {
      _processGroup.add(ph);
   }

   public Long getDelayBetweenStartup() {
      return _delayBetweenStartup;
   }
   
   public int getProcessGroupCount() {
      return _processGroup.size();
   }
   
   public int getProcessGroupRunningCount() {
      int cnt = 0;
      
      for(ProcessHandler ph : _processGroup) {
         if (ph.isRunning()) {
            cnt++;
         }
      }
      
      return cnt;
   }
   
   /**
    * Matching ignores case and uses each handler's display name, which is the command string when
    * no name was set. For example, "Server" finds a handler named "server". The first match wins,
    * and null is returned when none match.
    */
   public ProcessHandler getProcessHandler(String name) {
      for(ProcessHandler ph : _processGroup) {
         if (ph.getDisplayName().equalsIgnoreCase(name)) {
            return ph;
         }
      }
      return null;
   }
   
   public List<ProcessHandler> getProcessHandlers() {
      return Collections.unmodifiableList(_processGroup);
   }
   
   public boolean isKillOnShutdown() {
      return _killOnShutdown;
   }
   
   public boolean isRunning() {
      return getProcessGroupRunningCount() > 0;
   }
  
   /**
    * When the hook itself calls killAll during JVM shutdown, removeShutdownHook throws
    * IllegalStateException, which is caught below.
    */
   public synchronized void killAll() {
      for (ProcessHandler ph : _processGroup) {
         ph.kill(); 
      }
      
      try {
         if (isKillOnShutdown()) {
            Runtime.getRuntime().removeShutdownHook(_shutdownHook);
         }
      }
      catch(IllegalStateException ise) {
         // TODO - Log this
      }
   }
   
   public void setDelayBetweenStartup(Long delayBetweenStartup) {
      this._delayBetweenStartup = delayBetweenStartup;
   }
   
   public void setKillOnShutdown(boolean killOnShutdown) {
      this._killOnShutdown = killOnShutdown;
   }

   public synchronized void startGroup() {
      try {
         // The hook is registered only while no process in the group runs, so a second startGroup
         // on a live group doesn't add it twice. An IllegalStateException, which is thrown once
         // the JVM is shutting down, is passed on.
         if (!isRunning() && isKillOnShutdown()) {
            Runtime.getRuntime().addShutdownHook(_shutdownHook);
         }
      }
      catch(IllegalArgumentException iae) {
         assert false : "Received IllegalArgumentException from shutdown hook indicating it's already registered.";
      } 
      catch(IllegalStateException ise) {
         throw ise;
      }

      for(ProcessHandler ph : _processGroup) {
         // Running handlers are skipped, so startProcess never sees one and its already-running
         // IllegalStateException is not raised.
         if (ph.isRunning()) {
            continue;
         }

         // Each handler's events are logged at DEBUG to this class's logger.
         ph.addProcessListener(new ProcessListenerAdapter(_logger));
         ph.startProcess();
         
         try {
            // The pause also follows the last handler. An interrupt is swallowed, and the loop
            // goes on to the next handler.
            if (_delayBetweenStartup != null && _delayBetweenStartup > 0) {
               Thread.sleep(_delayBetweenStartup);
            }
         } catch(InterruptedException ie) {
            // No-Op
         }
      }
   }

   String getDisplayName() {
      return _displayName;
   }

   void setDisplayName(String displayName) {
      this._displayName = displayName;
   }

}
