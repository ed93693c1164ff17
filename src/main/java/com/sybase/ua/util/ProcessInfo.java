package com.sybase.ua.util;

import java.io.Serializable;

/*******************************************************************************
 * Payload used to return a process (external) execution status.
 */
public class ProcessInfo implements Serializable
{
    
    /**
     * Serial version UID
     */
    static final long serialVersionUID = -8195727410000224730L;
    
    /**
     * The name of the execution mode string for synchronous commands.
     */
    public static final String MODE_SYNCHRONOUS = "SYNCHRONOUS";
    
    /**
     * The name of the execution mode string for asynchronous commands.
     */
    public static final String MODE_ASYNCHRONOUS = "ASYNCHRONOUS";
    
    /**
     * The name of the status used when status is unknown.
     */
    public static final String STATUS_UNKNOWN = "UNKNOWN";
    
    /**
     * The name of the status used when process failed.
     */
    public static final String STATUS_FAILED = "FAILED";
    
    /**
     * The name of the status used when process has finished.
     */
    public static final String STATUS_FINISHED = "FINISHED";
    
    /**
     * The name of the status used when process is running.
     */
    public static final String STATUS_RUNNING = "RUNNING";
    
    /**
     * The name of the status used when process has been aborted.
     */
    public static final String STATUS_ABORTED = "ABORTED";
    
    /**
     * The integer value used for the exit value when the process exit code is unknown.
     */
    public static final int EXIT_VALUE_UNKNOWN = -9999;
    
    /**
     * The exit value of the process when it finished. This attribute is EXIT_VALUE_UNKNOWN until it is set.
     */
    private int exitValue = EXIT_VALUE_UNKNOWN;
    
    /**
     * The command that was executed.
     */
    private String command;
    
    /**
     * Status of the process (RUNNING, FAILED, FINISHED, ABORTED, or UNKNOWN).
     */
    private String status = STATUS_UNKNOWN;
    
    /**
     * The manner in which the command was executed (SYNCHRONOUS or ASYNCHRONOUS).
     */
    private String executionMode = MODE_SYNCHRONOUS;
    
    /**
     * The time that the process was started.
     */
    private long timeStarted;
    
    /**
     * The time that the process finished.
     */
    private long timeFinished;
    
    /**
     * Synchronized string buffer for command output.
     */
    private final StringBuffer outputBuffer = new StringBuffer();
    
    /**
     * Appends a message to the output.
     * 
     * @param msg
     *            String
     */
    public void addOutputMessage( String msg )
    {
        // Locking on the buffer itself lets callers that hold getOutputBuffer() use the same
        // monitor around multi-step reads.
        synchronized ( outputBuffer )
        {
            outputBuffer.append( msg );
        }
    }
    
    // Accessors
    
    /**
     * Gets the command.
     * 
     * @return the command
     */
    public String getCommand()
    {
        return command;
    }
    
    /**
     * Gets the execution mode.
     * 
     * @return the execution mode.
     */
    public String getExecutionMode()
    {
        return executionMode;
    }
    
    /**
     * Gets the exit value.
     * 
     * @return the exit value
     */
    public int getExitValue()
    {
        // Returns EXIT_VALUE_UNKNOWN (-9999) until setExitValue is called.
        return exitValue;
    }
    
    /**
     * Returns the output of this (external) command. Note: the appending of process output to the output buffer should
     * only be done by running processes. That is, the process runner itself should call addOutputMessage( msg );
     * 
     * @return Returns the output.
     */
    public String getOutput()
    {
        if ( outputBuffer == null )
        {
            return "";
        }
        // A snapshot of the buffer; output appended later does not change the returned string.
        return outputBuffer.toString();
    }
    
    /**
     * Returns the output buffer with output of this (external) command. Note: the appending of process output to the
     * output buffer should only be done by running processes. That is, the process runner itself should call
     * addOutputMessage( msg );
     * 
     * @return Returns the output-buffer.
     */
    public StringBuffer getOutputBuffer()
    {
        // The live buffer, not a copy. Anything written through it shows up in getOutput.
        return outputBuffer;
    }
    
    /**
     * Gets the status.
     * 
     * @return the status
     */
    public String getStatus()
    {
        // Defaults to STATUS_UNKNOWN. setStatus does not check values against the STATUS_
        // constants.
        return status;
    }
    
    /**
     * Gets the time elapsed.
     * 
     * @return the time elapsed
     */
    public int getTimeElapsed()
    {
        // Plain difference of the two stored times, in whatever unit the caller used. Both default
        // to 0, so the result is 0 before either setter runs and negative if only timeStarted is
        // set. For example, started 1000 and finished 4500 gives 3500.
        int timeElapsed = (int)( timeFinished-timeStarted );
        return timeElapsed;
    }
    
    /**
     * Gets the time finished.
     * 
     * @return the time finished
     */
    public long getTimeFinished()
    {
        return timeFinished;
    }
    
    /**
     * Gets the time started.
     * 
     * @return the time started
     */
    public long getTimeStarted()
    {
        return timeStarted;
    }
    
    /**
     * Sets the command.
     * 
     * @param command
     *            the new command
     */
    public void setCommand( String command )
    {
        this.command = command;
    }
    
    /**
     * Sets the execution mode.
     * 
     * @param executionMode
     *            the new execution mode
     */
    public void setExecutionMode( String executionMode )
    {
        // Not checked against MODE_SYNCHRONOUS or MODE_ASYNCHRONOUS.
        this.executionMode = executionMode;
    }
    
    /**
     * Sets the exit value for the process.
     * 
     * @param exitValue
     *            Integer containing exit vaule.
     */
    public void setExitValue( int exitValue )
    {
        this.exitValue = exitValue;
    }
    
    /**
     * Sets the status.
     * 
     * @param status
     *            the new status
     */
    public void setStatus( String status )
    {
        this.status = status;
    }
    
    /**
     * Sets the time finished.
     * 
     * @param timeFinished
     *            the new time finished
     */
    public void setTimeFinished( long timeFinished )
    {
        this.timeFinished = timeFinished;
    }
    
    /**
     * Sets the time started.
     * 
     * @param timeStarted
     *            the new time started
     */
    public void setTimeStarted( long timeStarted )
    {
        this.timeStarted = timeStarted;
    }
    
    /**
     * Returns the output.
     * 
     * @see java.lang.Object#toString()
     */
    public String toString()
    {
        // Returns only the output text, without status or command. It is empty when nothing was
        // appended.
        return ( getOutput() );
    }
}
