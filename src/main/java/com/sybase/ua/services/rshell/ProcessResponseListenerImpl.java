package com.sybase.ua.services.rshell;

import com.sybase.ua.util.ProcessInfo;

import java.rmi.RemoteException;

/**
 * Callback for return messages of a local process
 */
public class ProcessResponseListenerImpl implements ProcessResponseListener {

    /* (non-Javadoc)
     * @see com.sybase.ua.services.rshell.ProcessResponseListener#onMessage(com.sybase.ua.util.ProcessInfo, java.lang.String)
     */
    public void onMessage(ProcessInfo process, String message) throws RemoteException {
        // Do nothing by default.
    }

}
