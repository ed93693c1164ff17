package com.sybase.ua;

import java.rmi.RemoteException;
import java.util.Map;

/**
 * Factory class to create a connection to a Unified Agent. An example of how to use the factory to make a connection is as follows:
 * <pre>
AgentURL agentURL = AgentURL.createAgentURL(hostName, portNumber);
AgentConnection agentConnection = AgentConnectionFactory.createAgentConnection(agentURL);
agentConnection.connect();
 * </pre>
 * The factory could be given an AgentInfo object, and username and password.
 * With these three objects the creator can make a connection on a secured agent.
 */
public class AgentConnectionFactory {

	/** The Constant PROTOCOL_RMI. */
	public static final String PROTOCOL_RMI = "rmi"; //$NON-NLS-1$

	/** The Constant DEFAULT_RMI_PORT. */
	public static final String DEFAULT_RMI_PORT = "9999"; //$NON-NLS-1$

	/**
	 * Creates a new connection to a Unified Agent.
	 * This is the same as passing in an AgentURL object.
	 * @param agentInfo the agent info object
	 * @return a new AgentConnection object
	 * @throws RemoteException the remote exception
	 */
	public static AgentConnection createAgentConnection(final AgentInfo agentInfo) throws RemoteException {
		AgentConnection conn = com.sybase.ua.connection.AgentConnectionFactory.createAgentConnection(agentInfo);
		return conn;
	}

	/**
	 * Convenience method: creates a new connection to a Unified Agent.
	 * @param agentURL the agent url object
	 * @return a new AgentConnection object
	 * @throws RemoteException the remote exception
	 */
	public static AgentConnection createAgentConnection(final AgentURL agentURL) throws RemoteException {		
		AgentConnection conn = com.sybase.ua.connection.AgentConnectionFactory.createAgentConnection(agentURL);
		return conn;
	}

	/**
	 * Creates a new connection to a Unified Agent with an authorization key and signature.
	 * This method is deprecated, use createAgentConnection(AgentURL) instead.
	 * @param agentInfo the agent info to make the connection to.
	 * @param authorizationKey a key that will be used to decode the secure credentials.
	 * @param signature the signature that will be checked against a local and remote copy of the agent.
	 * @return a AgentConnection object
	 * @throws RemoteException the remote exception
	 */
	@Deprecated
	public static AgentConnection createAgentConnection(final AgentInfo agentInfo, final char[] authorizationKey, final char[] signature) throws RemoteException {
		AgentConnection conn = createAgentConnection(agentInfo);
		conn.connect(authorizationKey, signature);
		return conn;
	}

	/**
	 * Creates a new connection to a Unified Agent with a username and password.
	 * This method is deprecated, use createAgentConnection(AgentURL) instead.
	 * @param agentInfo the agent info object.
	 * @param username the username.
	 * @param password the password.
	 * @return a new AgentConnection object
	 * @throws RemoteException the remote exception
	 */
	@Deprecated
	public static AgentConnection createAgentConnection(final AgentInfo agentInfo, final String username, final char[] password) throws RemoteException {
		AgentConnection conn = createAgentConnection(agentInfo);
		conn.connect(username, password);
		return conn;
	}

	/**
	 * Creates a new connection to a Unified Agent.
	 * This is the same as creating an AgentURL object using AgentURL.createAgentURL(String) and passing the created object into the createAgentConnection(AgentURL) method
	 * @param agentEndPoint
	 *            valid endpoint strings are:<br>
	 *            &lt;protocol&gt;:&lt;host&gt;:&lt;port&gt;
	 *            &lt;protocol&gt;:&lt;host&gt;
	 * @return A new AgentConnection object
	 * @throws RemoteException the remote exception
	 */
	public static AgentConnection createAgentConnection(final String agentEndPoint) throws RemoteException {
		return createAgentConnection(AgentURL.createAgentURL(agentEndPoint));
	}

	/**
	 * Creates a new connection to a Unified Agent and connects it with the given credentials.
	 * @param agentEndPoint
	 *            valid endpoint strings are:<br>
	 *            &lt;protocol&gt;:&lt;host&gt;:&lt;port&gt;
	 *            &lt;protocol&gt;:&lt;host&gt;
	 * @param connectionProperties the credential map used to connect the created connection
	 * @return A new AgentConnection object
	 * @throws RemoteException the remote exception
	 * @deprecated use createAgentConnection(String) instead.
	 */
	@Deprecated
	public static AgentConnection createAgentConnection(final String agentEndPoint, Map<String, Object> connectionProperties) throws RemoteException {
		AgentConnection conn = createAgentConnection(agentEndPoint);
		conn.connect(connectionProperties);
		return conn;
	}

	/**
	 * Creates a new connection to a Unified Agent. This is the same as calling createAgentURL on the AgentURL object using the passed in parameters.
	 * @param protocol the protocol to use to connect to the agent; only "rmi" is supported
	 * @param host the host name of the agent
	 * @param port the port number of the agent
	 * @return A new AgentConnection object
	 * @throws RemoteException the remote exception
	 */
	public static AgentConnection createAgentConnection(final String protocol, final String host, final int port) throws RemoteException {
		return createAgentConnection(AgentURL.createAgentURL(protocol, host, Integer.valueOf(port)));
	}

	/**
	 * Creates a new connection to a Unified Agent. This is the same as calling createAgentURL on the AgentURL object using the passed in parameters.
	 * @param protocol the protocol to use to connect to the agent; only "rmi" is supported
	 * @param host the host name of the agent
	 * @param port the port number of the agent
	 * @return A new AgentConnection object
	 * @throws RemoteException the remote exception
	 */
	public static AgentConnection createAgentConnection(final String protocol, final String host, final String port)
			throws RemoteException {
		return createAgentConnection(AgentURL.createAgentURL(protocol, host, Integer.valueOf(port)));
	}

	/**
	 * Creates a new connection to a Unified Agent. This is the same as calling createAgentURL on the AgentURL object using the passed in parameters.
	 * @param protocol the protocol to use to connect to the agent; only "rmi" is supported
	 * @param host the host name of the agent
	 * @param port the port number of the agent. Specify a blank string for the default port
	 * @param authorizationKey a key that will be used to decode the secure credentials.
	 * @param signature the signature that will be checked against a local and remote copy of the agent.
	 * @return A new AgentConnection object
	 * @throws RemoteException the remote exception
	 */
	@Deprecated
	public static AgentConnection createAgentConnection(final String protocol, final String host, String port, final char[] authorizationKey, final char[] signature)
	throws RemoteException {
		if (port == null || port.trim().equals("")) { //$NON-NLS-1$
			port = DEFAULT_RMI_PORT;
		}
		AgentConnection conn = createAgentConnection(protocol, host, port);
		conn.connect(authorizationKey, signature);
		return conn;
	}

	/**
	 * Creates a new connection to a Unified Agent. This is the same as calling createAgentURL on the AgentURL object using the passed in parameters.
	 * @param protocol the protocol to use to connect to the agent; only "rmi" is supported
	 * @param host the host name of the agent
	 * @param port the port number of the agent. Specify a blank string for the default port
	 * @param username the username to be used to make the connection
	 * @param password the password to be used to make the connection
	 * @return A new AgentConnection object
	 * @throws RemoteException the remote exception
	 */
	@Deprecated
	public static AgentConnection createAgentConnection(final String protocol, final String host, String port, final String username, final char[] password)
	throws RemoteException {
		if (port == null || port.trim().equals("")) { //$NON-NLS-1$
			port = DEFAULT_RMI_PORT;
		}
		AgentConnection conn = createAgentConnection(protocol, host, port);
		conn.connect(username, password);
		return conn;
	}

	/**
	 * Private constructor to hide the implicitly public one.
	 * Prevents instantiation of this class by hiding the default constructor.
	 */
	private AgentConnectionFactory() {
		// do nothing for private constructor
	}
}
