package com.sybase.ua.connection;

import java.rmi.RemoteException;

import com.sybase.ua.AgentConnection;
import com.sybase.ua.AgentInfo;
import com.sybase.ua.AgentURL;

/**
 * Hands out the library's agent connections: unconnected {@link ServerManagedSessionAgentConnection}s.
 */
public class AgentConnectionFactory {

	/**
	 * @param agentURL the agent to connect to.
	 * @return an unconnected connection to the agent.
	 */
	public static AgentConnection createAgentConnection(AgentURL agentURL) throws RemoteException {
		return new ServerManagedSessionAgentConnection(agentURL);
	}

	/**
	 * @param agentInfo the agent to connect to, by its connection URL.
	 * @return an unconnected connection to the agent.
	 */
	public static AgentConnection createAgentConnection(AgentInfo agentInfo) throws RemoteException {
		return createAgentConnection(AgentURL.createAgentURL(agentInfo.getConnectionURL()));
	}

	private AgentConnectionFactory() {
	}
}
