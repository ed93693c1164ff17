package com.sybase.ua.connection;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Called back by the agent's RMI service when the server session of a connection times out.
 */
public interface AgentConnectionListener extends Remote {

	/**
	 * The connection's server session has timed out.
	 */
	void onConnectionTimedOut() throws RemoteException;
}
