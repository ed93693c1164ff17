package com.sybase.ua.util.process;

/**
 * Listener to use to handle significant events for a ProcessHandler.
 */
public interface ProcessListener {
	/**
	 * Called on the output reader thread after end of stream. exitValue may be null.
	 */
	void processCompleted(ProcessHandler process, Integer exitValue);
	void processEndOfStream(ProcessHandler process);
	void processInterrupted(ProcessHandler process);
	void processKilled(ProcessHandler process);
	void processStarted(ProcessHandler process);
	void processStarting(ProcessHandler process);
	void processStartupFailed(ProcessHandler process, Throwable exception);
}
