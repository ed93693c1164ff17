package com.sybase.ua.services.rshell;

import com.sybase.ua.util.ProcessInfo;

import java.rmi.RemoteException;

/**
 * Callback for receiving notifications for a local process status changes.
 */
public class ProcessStatusChangeListenerImpl implements ProcessStatusChangeListener {
    
    
    /* (non-Javadoc)
     * @see com.sybase.ua.services.rshell.ProcessStatusChangeListener#onAborted(com.sybase.ua.util.ProcessInfo)
     */
    public void onAborted(ProcessInfo process) throws RemoteException {
        // Do nothing by default
    }

    /* (non-Javadoc)
     * @see com.sybase.ua.services.rshell.ProcessStatusChangeListener#onFailed(com.sybase.ua.util.ProcessInfo)
     */
    public void onFailed(ProcessInfo process) throws RemoteException {
        // Do nothing by default
    }

    /* (non-Javadoc)
     * @see com.sybase.ua.services.rshell.ProcessStatusChangeListener#onFinished(com.sybase.ua.util.ProcessInfo)
     */
    public void onFinished(ProcessInfo process) throws RemoteException {
        // Do nothing by default
    }

    /* (non-Javadoc)
     * @see com.sybase.ua.services.rshell.ProcessStatusChangeListener#onRunning(com.sybase.ua.util.ProcessInfo)
     */
    public void onRunning(ProcessInfo process) throws RemoteException {
        // Do nothing by default
    }
}
