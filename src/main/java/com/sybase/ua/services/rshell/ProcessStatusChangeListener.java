package com.sybase.ua.services.rshell;

import com.sybase.ua.util.ProcessInfo;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Callback for receiving notifications for process status changes.
 */
public interface ProcessStatusChangeListener extends Remote
{   
    /**
     * Process started.
     * @param process Process info.
     */
    public void onRunning(ProcessInfo process) throws RemoteException;
    
    /**
     * Wait process has finished its task.
     * @param process Process info.
     */
    public void onFinished(ProcessInfo process) throws RemoteException;
    
    /**
     * Wait process failed to start.
     * @param process Process info.
     */
    public void onFailed(ProcessInfo process) throws RemoteException;
    
    /**
     * Process was aborted.
     * @param process Process info.
     */
    public void onAborted(ProcessInfo process) throws RemoteException;
}
