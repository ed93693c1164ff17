package com.sybase.ua.services.rshell;

import com.sybase.ua.service.AgentServiceException;
import com.sybase.ua.service.AgentServiceMBean;
import com.sybase.ua.util.ProcessInfo;

/**
 * MBean interface defintion.
 * Service for execution of software on remote UNIX or Windows host.
 * 
 * TODO: Error handling. Checking arguments for nulls and empty Strings. 
 */
public interface RemoteShellServiceMBean extends AgentServiceMBean {
    
    // AgentServiceMBean
    public static final String SERVICE_VERSION = "3.2.2";
    /**
     * This is the same build number as RMIServiceMBean. Because it is a compile-time constant, it
     * is copied into each class that reads it, so a change reaches those classes only after they
     * are recompiled.
     */
    public static final String BUILD_NUMBER = "4514";   
    
    // ID
    public static final String ID = "RemoteShellService";  
    
    /**
     * Execute no wait, user name, password, host, command line, working directory are obtained from context.
     * 
     * @param path Executable path.
     * 
     */  
    public boolean executeNoWait(final String path);
    
    /**
     * Execute no wait, user name, password, host, command line, working directory are obtained from context.
     * 
     * @param path Executable path and all arguments.
     * 
     */
    public boolean executeNoWait(final String path, final String arguments);
    
    /**
     * Execute not wait, used when execution path, command line arguments and working directory are not obtained from context.
     * 
     * @param process Executable path.
     * @param envp Environment variable strings in form of "name=value".
     * @param workingDirectory Directory in which executable is run.
     */
    public boolean executeNoWait(final String process, final String[] envp, final String workingDirectory);
    
    /**
     * Execute not wait, used when execution path, command line arguments and working directory are not obtained from context.
     * 
     * @param process Executable path.
     * @param envp Environment variable strings in form of "name=value".
     * @param workingDirectory Directory in which executable is run.
     * @param timeout Time in seconds to collect return messages.
     */
    public boolean executeNoWait(final String process, final String[] envp, final String workingDirectory, final Integer timeout);
    
    /**
     * Execute not wait, used when execution path, command line arguments and working directory are not obtained from context.
     * 
     * @param commands Array of commands sent to executable.
     * @param envp Environment variable strings in form of "name=value".
     * @param workingDirectory Directory in which executable is run.
     */
    public boolean executeNoWait(final String[] commands, final String[] envp, final String workingDirectory);
    
    /**
     * Execute not wait, used when execution path, command line arguments and working directory are not obtained from context.
     * 
     * @param commands Array of commands sent to executable.
     * @param envp Environment variable strings in form of "name=value".
     * @param workingDirectory Directory in which executable is run.
     * @param timeout Time in seconds to collect return messages.
     */
    public boolean executeNoWait(final String[] commands, final String[] envp, final String workingDirectory, final Integer timeout);
    
    /**
     * Execute not wait, user name, password, host, execution path, command line arguments, working directory are obtained from context.
     * Use handlers for notifications and responses.
     * 
     * @param statusHandler Class implementing ProcessStatusChangeListener interface.
     * @param responseHandler Class implementing ProcessResponseListener interface.
     */
    public boolean executeNoWait(final String process, final ProcessStatusChangeListener statusHandler, final ProcessResponseListener responseHandler);
    
    /**
     * Execute no wait, user name, password, host, execution path, command line arguments, working directory are obtained from context.
     * Use handlers for notifications and responses.
     * 
     * @param process Executable path.
     * @param statusHandler Class implementing ProcessStatusChangeListener interface.
     * @param responseHandler Class implementing ProcessResponseListener interface.
     * @param timeout Time in seconds to collect return messages.
     */
    public boolean executeNoWait(final String process, final ProcessStatusChangeListener statusHandler, final ProcessResponseListener responseHandler, final Integer timeout);
    
    /**
     * Execute no wait, user name, password, host, execution path, command line arguments, working directory are obtained from context.
     * Use handlers for notifications and responses.
     * 
     * @param process Executable path.
     * @param statusHandler Class implementing ProcessStatusChangeListener interface.
     * @param responseHandler Class implementing ProcessResponseListener interface.
     */
    public boolean executeNoWait(final String process, final String arguments, final ProcessStatusChangeListener statusHandler, final ProcessResponseListener responseHandler);
    
    /**
     * Execute no wait, user name, password, host, execution path, command line arguments, working directory are obtained from context.
     * Use handlers for notifications and responses.
     * 
     * @param process Executable path.
     * @param statusHandler Class implementing ProcessStatusChangeListener interface.
     * @param responseHandler Class implementing ProcessResponseListener interface.
     * @param timeout Time in seconds to collect return messages.
     */
    public boolean executeNoWait(final String process, final String arguments, final ProcessStatusChangeListener statusHandler, final ProcessResponseListener responseHandler, final Integer timeout);

    /**
     * Execute not wait, used when execution path, command line arguments and working directory are not obtained from context.
     * Use handlers for notifications and responses.
     * 
     * @param process Executable path.
     * @param statusHandler Class implementing ProcessStatusChangeListener interface.
     * @param responseHandler Class implementing ProcessResponseListener interface.
     * @param envp Environment variable strings in form of "name=value".
     * @param workingDirectory Directory in which executable is run.
     * @param timeout Time in seconds to collect return messages. 
     */
    public boolean executeNoWait(final String process, final String[] envp, final String workingDirectory, final ProcessStatusChangeListener statusHandler, final ProcessResponseListener responseHandler, final Integer timeout);  

    /**
     * Execute not wait, used when execution path, command line arguments and working directory are not obtained from context.
     * Use handlers for notifications and responses.
     * 
     * @param commands Array of commands sent to executable.
     * @param statusHandler Class implementing ProcessStatusChangeListener interface.
     * @param responseHandler Class implementing ProcessResponseListener interface.
     * @param envp Environment variable strings in form of "name=value".
     * @param workingDirectory Directory in which executable is run.
     * @param timeout Time in seconds to collect return messages. 
     */
    public boolean executeNoWait(final String[] commands, final String[] envp, final String workingDirectory, final ProcessStatusChangeListener statusHandler, final ProcessResponseListener responseHandler, final Integer timeout);
    
    /**
     * Execute wait, user name, password, host, execution path, command line arguments, working directory are obtained from context.
     * 
     * @param path Executable path.
     * 
     * @return Object containing collected messages and return code.
     */
    public ProcessInfo executeWait(final String path);
    
    /**
     * Execute wait, user name, password, host, execution path, command line arguments, working directory are obtained from context.
     * 
     * @param path Executable path and all arguments.
     * 
     * @return Object containing collected messages and return code.
     */
    public ProcessInfo executeWait(final String path, final String arguments);

    /**
     * Execute wait consumer only, user name, password, host, command line arguments, working directory are obtained from context.
     * 
     * @param path Executable path and all arguments.
     * @param statusHandler Class implementing ProcessStatusChangeListener interface.
     * @param responseHandler Class implementing ProcessResponseListener interface.    
     * 
     * @return Process information.
     */
    public ProcessInfo executeWait(final String path, final String arguments, final ProcessStatusChangeListener statusHandler, final ProcessResponseListener responseHandler);
    
    /**
     * Execute wait, used when execution path, command line arguments and working directory are not obtained from context.
     * 
     * @param commands Array of commands sent to executable.
     * @param envp Environment variable strings in form of "name=value".
     * @param workingDirectory Directory in which executable is run.
     * 
     * @return Object containing collected messages and return code.
     */
    public ProcessInfo executeWait(final String[] commands, final String[] envp, final String workingDirectory);

    /**
     * Execute wait, used when execution path, command line arguments and working directory are not obtained from context.
     * 
     * @param path Executable path.
     * @param envp Environment variable strings in form of "name=value".
     * @param workingDirectory Directory in which executable is run.
     * 
     * @return Object containing collected messages and return code.
     */
    public ProcessInfo executeWait(final String path, final String[] envp, final String workingDirectory);

    /**
     * Execute wait consumer only, used when execution path, command line arguments and working directory are not obtained from context.
     * 
     * @param path Executable path.
     * @param statusHandler Class implementing ProcessStatusChangeListener interface.
     * @param responseHandler Class implementing ProcessResponseListener interface.   
     * @param envp Environment variable strings in form of "name=value".
     * @param workingDirectory Directory in which executable is run.
     * 
     * @return Object containing collected messages and return code.
     */
    public ProcessInfo executeWait(final String path, final String[] envp, final String workingDirectory,  final ProcessStatusChangeListener statusHandler, final ProcessResponseListener responseHandler);

    /**
     * Execute wait consumer only, used when execution path, command line arguments and working directory are not obtained from context.
     * 
     * @param commands Array of commands sent to executable.
     * @param statusHandler Class implementing ProcessStatusChangeListener interface.
     * @param responseHandler Class implementing ProcessResponseListener interface.   
     * @param envp Environment variable strings in form of "name=value".
     * @param workingDirectory Directory in which executable is run.
     * 
     * @return Object containing collected messages and return code.
     */
    public ProcessInfo executeWait(final String[] commands, final String[] envp, final String workingDirectory,  final ProcessStatusChangeListener statusHandler, final ProcessResponseListener responseHandler);

    /**
     * Return new envp and the working directory, which is last directory in PATH.
     */
    public String[] getEnvp()  throws AgentServiceException;

    /**
     * Return new envp and the working directory, which is last directory in PATH.
     */
    public String[] getEnvp(final String path, final String userName, final String userPassword)  throws AgentServiceException;

    /**
     * Checks if given file or folder name exists.
     * 
     * @param name Full name of file or folder.
     * @return true/false
     */
    public boolean fileExist(final String name);
    
}
