package com.sybase.ua.services.rshell;

import com.sybase.ua.util.ProcessInfo;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Callback for holding return messages of a remote process
 */

public interface ProcessResponseListener extends Remote {

    /**
     * Get message.
     * 
     * @param process Process info.
     * @param message Message.
     */
    public void onMessage(ProcessInfo process, String message) throws RemoteException;
}
