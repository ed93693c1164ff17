package com.sybase.ua.util.process;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Wraps one ProcessBuilder. It runs the command with stderr merged into stdout, drains the output
 * on a separate thread and reports each status change to the registered listeners.
 */
public class ProcessHandler {
   public enum ProcessStatus {
      unknown,
      initialized,
      starting,
      started,
      startup_failed,
      interrupted,
      end_of_stream,
      killed,
      exitted;
   }

	/**
	 * Hands the process output to a response handler. It is not a daemon thread, so the JVM keeps
	 * running until the output has been consumed.
	 */
	protected static class ProcessResponseHandlerThread extends Thread {
		private final IProcessResponseHandler _processResponseHandler;
		private final ProcessHandler _processHandler;
		
		ProcessResponseHandlerThread(ProcessHandler ph) {
			this(ph, null);
		}
		
		/**
		 * A null handler becomes one that logs every output line at DEBUG on this class's logger.
		 */
		ProcessResponseHandlerThread(ProcessHandler ph, IProcessResponseHandler processResponseHandler) {
			super("ProcessResponseHandler(" + ph.getDisplayName() + ")");
	        // initialize class variables
			_processResponseHandler = (processResponseHandler == null) ? new ProcessResponseHandler(new LoggingMessageHandler(_logger, Level.DEBUG)) : processResponseHandler;
			super.setDaemon(false);
	        _processHandler = ph;
	    }

		@Override
		public void run() {
			_processResponseHandler.handleProcessResponse(_processHandler);
		}		
	}
	   
	private static Logger _logger = Logger.getLogger(ProcessHandler.class);

	
	private String _displayName;
   private final ProcessBuilder _processBuilder;
   private transient Process _process;
   private Integer _exitValue = null; // The value returned by the process when it exits.
   private transient Throwable _startupError;
	
   // The list of objects  registered for notifications when important events occur with respect to this process.
   private final Set<ProcessListener> _processListeners = new CopyOnWriteArraySet<ProcessListener>();
   private Date _startTime = null;
   private Date _completionTime = null;
   /**
    * Volatile, so status reads need no lock.
    */
   private volatile ProcessStatus _currentStatus = ProcessStatus.unknown;
   /**
    * Guarded by _endOfStreamMonitor. It is set when the reader finishes and reset at each start.
    */
   private Boolean _reachedEndOfStream = false;
   private final Object _endOfStreamMonitor = new Object();

   private IProcessResponseHandler _processResponseHandler = null;

	public ProcessHandler(String displayName, File dir, List<String> commandArgs) {
		this(displayName, dir, new ProcessBuilder(commandArgs));
	}

	/**
	 * The environment inherited by the builder is replaced entirely by envp, which must not be
	 * null.
	 */
	public ProcessHandler(String displayName, File dir, Map<String, String> envp, ProcessBuilder pb) {
		_displayName = displayName;
		_processBuilder = pb;
		
		setDirectory(dir);
		setEnvironment(envp);
	}
	
	public ProcessHandler(String displayName, File dir, ProcessBuilder pb) {
		_displayName = displayName;
		_processBuilder = pb;
		
		setDirectory(dir);
	}
	
	public ProcessHandler(String displayName, File dir, String... commandArgs) {
		this(displayName, dir, new ProcessBuilder(commandArgs));
	}
	
	public ProcessHandler(String displayName, List<String> commandArgs) {
		this(displayName, new ProcessBuilder(commandArgs));
	}

	public ProcessHandler(String displayName, ProcessBuilder pb) {
		_displayName = displayName;
		_processBuilder = pb;
	}
	
	public ProcessHandler(String displayName, String... commandArgs) {
		this(displayName, new ProcessBuilder(commandArgs));
	}
	
	
	public void addProcessListener(ProcessListener listen) {
		_processListeners.add(listen);
	}

   /**
    * Constructs a command string from the command array
    */
   public String getCommandAsString() {
      // Each argument is followed by a space and none is quoted. For example ["ls", "-l"] gives
      // "ls -l ".
      String cmdstr = "";
      
      for(String arg : _processBuilder.command()) {
         cmdstr += arg + " ";
      }
      
      return cmdstr;
   }

   public Date getCompletionTime() {
		return _completionTime;
	}
   
	public ProcessStatus getCurrentStatus() {
		return _currentStatus;
	}

	public File getDirectory() {
		return _processBuilder.directory();
	}

	public String getDisplayName() {
		// Without a display name, the command string stands in.
		if (_displayName == null) {
			return getCommandAsString();
		}
		return _displayName;
	}

   public Map<String, String> getEnvironment() {
      return _processBuilder.environment();
   }

   /**
    * The value returned by the underlying process when it exits.
    */
   public synchronized Integer getExitValue() {
      // exitValue() throws while the process runs, so null means still running or never started. A
      // known value is cached.
      if (_exitValue == null) {
         try {
            if (_process != null)
               _exitValue = _process.exitValue();
         } catch (IllegalThreadStateException e) {
         }
      }
      return _exitValue;
   }
	
	public OutputStream getProcessInputStream() {
	   // Only valid after a successful start. Writing here feeds the process's standard input.
	   return _process.getOutputStream();
	}

	/**
	 * Carries stdout and stderr together, because startProcess merges them.
	 */
	public InputStream getProcessOutputStream() {
		return _process.getInputStream();
	}

	public IProcessResponseHandler getProcessResponseHandler() {
		return _processResponseHandler;
	}
	
	public Date getStartTime() {
		return _startTime;
	}
	
	public Throwable getStartupError() {
		return _startupError;
	}

   public synchronized boolean isRunning() {
      // True from a successful start until an exit value is available.
      return _process != null && getExitValue() == null;
	}

	/**
	 * Destroys the task's process if it's running.
	 */
	public synchronized void kill() {
		// Listeners hear killed as soon as destroy is requested, not when the process has actually
		// ended.
		if (!isRunning())
			return;
		
		_process.destroy();
		notifyProcessStatusChange(ProcessStatus.killed);
	}

	/**
	 * Method intended to receive a callback once the entire process output stream has been consumed.
	 */
	public void notifyProcessEndOfStream(ProcessHandler ph) {
	   // Only this handler's own notification is accepted. The check also holds when assertions
	   // are disabled.
	   assert ph.equals(this) : "Error - Recieved end_of_stream status notification from a different process handler";
	   if (!ph.equals(this)) throw new IllegalArgumentException("Error - Recieved end_of_stream status notification from a different process handler");
	   notifyProcessStatusChange(ProcessStatus.end_of_stream);
	}

	public void setDirectory(File dir) {
		_processBuilder.directory(dir);
	}
	
	public void setDisplayName(String name) {
		_displayName = name;
	}
	
   public void setEnvironment(Map<String, String> envp) {
      Map<String, String> pbenv = _processBuilder.environment();
      pbenv.clear();
      pbenv.putAll(envp);
   }
   
   public void setProcessResponseHandler(IProcessResponseHandler processResponseHandler) {
		_processResponseHandler = processResponseHandler;
	}

	/**
	 * Kicks off an attempt to run the supplied command array as an OS process.<br>
	 * A separate thread is created to consume the process output. This method will only throw
	 * an exception if there is an error with the run request itself not if the process launch fails.
	 */
   public synchronized void startProcess() {
      // Status moves to starting, then to started or startup_failed. Launch errors are stored for
      // getStartupError instead of thrown.
      if (isRunning()) throw new IllegalStateException("Process is already running.");
      
      if (_logger.isDebugEnabled()) {
         _logger.debug("Received request to start process " + getDisplayName());
      }
       
      notifyProcessStatusChange(ProcessStatus.starting);

      // Try to start the process but don't throw any exceptions, instead store the error thrown and allow the
      // registered listeners to respond appropriately.
      _startupError = null;
      // a handler started again forgets the exit and the end of output of its previous process
      _exitValue = null;
      synchronized (_endOfStreamMonitor) {
         _reachedEndOfStream = false;
      }
      try {
         // Merging stderr into stdout lets a single reader thread drain both, so neither pipe can
         // fill and stall the child.
         _processBuilder.redirectErrorStream(true);
         if (_logger.isDebugEnabled()) {
            _logger.debug("Starting process " + getDisplayName() + ": " + getCommandAsString());
         }
         synchronized (this) {
             // _process is set before the reader thread starts, because the thread reads its
             // output through this handler.
             _process = _processBuilder.start();
             notifyProcessStatusChange(ProcessStatus.started);
             new ProcessResponseHandlerThread(this, getProcessResponseHandler()).start();
         }
   	} catch(Exception e) {
   	   _startupError = e;
   	   notifyProcessStatusChange(ProcessStatus.startup_failed);
   	}
   }
   
   /**
    * A null value removes the variable.
    */
   public void updateEnvironment(String key, String value) {
      if (value == null) {
         _processBuilder.environment().remove(key);
      } else {
         _processBuilder.environment().put(key, value);
      }
   }

	/**
	 * Blocks until the process has exited and its output stream has been consumed.
	 */
   public synchronized void waitForEndOfStream() {
      /* Step 1: Block until the process exits */
      waitForExit();
      
      /* Step 2: Block until the process has notified us it has reached the end of its output stream */
      synchronized(_endOfStreamMonitor) {
         try {
            // Rechecks every second. A failed start also ends the wait, since no reader thread
            // will ever signal.
            while (!_reachedEndOfStream && _startupError == null) {
               _endOfStreamMonitor.wait(1000);
            }
         } catch (InterruptedException ie) {
            // The interrupt flag is restored, and the method returns without the end of stream
            // being reached.
            Thread.currentThread().interrupt();
         }
      }
   }

   /**
    * Blocks until an exit value is available for this process or returns immediately if there is no current process.
    */
   public synchronized Integer waitForExit() {
      // When not started or already exited, this returns the cached exit value, or null.
      if (!isRunning()) {
         return getExitValue();
      }
      
      try {
         // Blocks while holding this handler's lock, so kill, isRunning and getExitValue on other
         // threads wait as well.
         return _process.waitFor();
      } catch (InterruptedException ie) {
         Thread.currentThread().interrupt();
         return getExitValue();
      }
   }
	
	protected void setCurrentStatus(ProcessStatus currentStatus) {
	   _currentStatus = currentStatus;
	}
	
	private void notifyProcessStatusChange(ProcessStatus newStatus) {
	   if(_logger.isDebugEnabled()) _logger.debug("Received Process Status Change Notification: " + newStatus);

	   // A repeated status is ignored. end_of_stream is never stored as the current status, so it
	   // is not filtered here.
	   if (getCurrentStatus() == newStatus) return;
	   
	   switch(newStatus) {
	      case initialized:
	      case starting:
	      case started:
	      case interrupted:
	      case killed:
	      case exitted:
	      case startup_failed: {
	         setCurrentStatus(newStatus);
	         break;
	      }
	      // end_of_stream only wakes the waiters and leaves the current status unchanged.
	      case end_of_stream: {
	         synchronized(_endOfStreamMonitor) {
	            this._reachedEndOfStream = true;
	            this._endOfStreamMonitor.notifyAll();
	         }
	         break;
	      }
	   }
	   
	   if (newStatus == ProcessStatus.starting) {
	      _startTime = new Date();
	   } else if (newStatus == ProcessStatus.exitted) {
	      _completionTime = new Date();
	   }

	   // Listeners run on the thread that reports the change. end_of_stream and exitted arrive on
	   // the output reader thread. The set's iteration works on a snapshot, so listeners may be
	   // added during notification.
	   for(ProcessListener pl : _processListeners) {
	      switch(newStatus) {
	         case starting: {
	            pl.processStarting(this);
	            break;
	         }
	         case started: {
	            pl.processStarted(this);
	            break;
	         }
	         case interrupted: {
	            pl.processInterrupted(this);
	            break;
	         }
	         case killed: {
	            pl.processKilled(this);
	            break;
	         }
	         case exitted: {
	            // May be null if the wait for exit was interrupted.
	            pl.processCompleted(this, getExitValue());
	            break;
	         }
	         case startup_failed: {
	            pl.processStartupFailed(this, this.getStartupError());
	            break;
	         }
	         case end_of_stream: {
	            pl.processEndOfStream(this);
	            break;
	         }
	      }
	   }

	   // once the output has ended, the process exits: move on to exitted once, whatever the listeners
	   if (newStatus == ProcessStatus.end_of_stream) {
	      // Runs on the reader thread and holds this handler's lock until the process exits.
	      waitForExit();
	      notifyProcessStatusChange(ProcessStatus.exitted);
	   }
	}
}
