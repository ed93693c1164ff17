package com.sybase.ua.connection;

import java.rmi.NoSuchObjectException;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.sybase.ua.AgentConnection;
import com.sybase.ua.ConnectionListener;
import com.sybase.ua.JMXException;

/**
 * The client's end of the agent's connection call-backs: it forwards them to the
 * {@link ConnectionListener}s of its connection.
 */
public class AgentConnectionListenerImpl implements AgentConnectionListener {

	private final List<ConnectionListener> listeners = new CopyOnWriteArrayList<ConnectionListener>();

	private AgentConnection connection;

	private boolean exported;

	/**
	 * Exports this listener for remote calls on behalf of the connection.
	 */
	public synchronized void init(AgentConnection connection) throws JMXException {
		this.connection = connection;
		if (!exported) {
			try {
				UnicastRemoteObject.exportObject(this, 0);
				exported = true;
			} catch (RemoteException e) {
				throw new JMXException(JMXException.ID_CONNECTION_FAILED, "Failed to export the connection listener.", e);
			}
		}
	}

	public void addConnectionListener(ConnectionListener listener) {
		listeners.add(listener);
	}

	public void removeConnectionListener(ConnectionListener listener) {
		listeners.remove(listener);
	}

	public void onConnectionTimedOut() {
		for (ConnectionListener listener : listeners) {
			listener.onConnectionTimedOut(connection);
		}
	}

	/**
	 * Stops taking remote calls.
	 */
	public synchronized void destroy() {
		if (exported) {
			try {
				UnicastRemoteObject.unexportObject(this, true);
			} catch (NoSuchObjectException e) {
				// already gone
			}
			exported = false;
		}
	}
}
