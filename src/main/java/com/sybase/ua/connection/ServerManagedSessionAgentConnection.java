package com.sybase.ua.connection;

import com.sybase.ua.AgentConnection;
import com.sybase.ua.AgentInfo;
import com.sybase.ua.AgentURL;
import com.sybase.ua.AuthenticationException;
import com.sybase.ua.AuthorizationException;
import com.sybase.ua.ConnectionListener;
import com.sybase.ua.InvalidAgentURLException;
import com.sybase.ua.JMXException;
import com.sybase.ua.LoginModuleNotFoundException;
import com.sybase.ua.PluginInfo;
import com.sybase.ua.ServiceInfo;
import com.sybase.ua.plugin.AgentPluginException;
import com.sybase.ua.plugin.AgentPluginMBean;
import com.sybase.ua.service.AgentServiceMBean;
import com.sybase.ua.util.AgentClientUtil;
import com.sybase.ua.util.StringUtil;
import com.sybase.ua.util.VersionNumber;

import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.UndeclaredThrowableException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.AttributeNotFoundException;
import javax.management.InstanceNotFoundException;
import javax.management.IntrospectionException;
import javax.management.InvalidAttributeValueException;
import javax.management.JMX;
import javax.management.MBeanAttributeInfo;
import javax.management.MBeanException;
import javax.management.MBeanInfo;
import javax.management.MBeanOperationInfo;
import javax.management.MBeanServerConnection;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;
import javax.management.QueryExp;
import javax.management.ReflectionException;
import javax.management.RuntimeMBeanException;
import javax.management.modelmbean.ModelMBeanInfoSupport;
import javax.management.remote.JMXServiceURL;

class ServerManagedSessionAgentConnection implements AgentConnection {
	/**
	 * {0} is filled with the rejected string by MessageFormat, and callers may append a more
	 * specific reason after it.
	 */
	private static final String INVALID_PLUGIN_OBJECT_NAME_FORMAT_MSG = "Complete plugin object name specification is invalid: "
			+ "{0}"
			+ "The plugin id specification format is: pluginId_pluginVersion_pluginInstance.";

	private final AgentURL agentURL;

	/**
	 * The AgentConnectionListener instance which is registered with the agent's RMI service to receive server
	 * connection events and forward them to the registered connection listeners.
	 */
	private final AgentConnectionListener connectionListenerHook;
	private final ConnectionInfo _agentConnectionInfo;

	/**
	 * Null until the first connect, and replaced by every successful connect; isConnected treats
	 * null as not connected.
	 */
	private JmxAgentConnection _jmxConnection;

	/**
	 * Inspects the resident exception and rethrows a specific, known exception.
	 * 
	 * @param t
	 *            The exception to inspect and possibly rethrow
	 * @throws AuthenticationException
	 *             If there was an authentication failure
	 * @throws AuthorizationException
	 *             If there was an authorization failure
	 * @throws JMXException
	 *             for all other exceptions
	 */
	protected static void throwJMXException(Throwable t) throws AuthenticationException, AuthorizationException,
			JMXException {
		// Never returns normally: every path ends in a throw, so callers may rely on it as a
		// rethrow and any statement they put after the call is never reached.
		try {
			if (t instanceof UndeclaredThrowableException) {
				// Unwraps the proxy wrapper first so that the catch clauses below match the real
				// cause rather than the wrapper type.
				throw JmxUtil.extractUndeclaredCause((UndeclaredThrowableException) t);
			} else if (t instanceof InvocationTargetException) {
				// Reflective invocation hides the real failure one level down, so only the direct
				// cause is rethrown and matched.
				throw t.getCause();
			} else {
				throw t;
			}
		} catch (MBeanException e) {
			// An MBeanException carries the failure raised inside the MBean; only an
			// authentication failure keeps its own type, and everything else becomes a
			// JMXException carrying the target's message.
			Exception targetException = e.getTargetException();
			if (targetException instanceof AuthenticationException) {
				throw (AuthenticationException) targetException;
			} else {
				throw new JMXException("Other MBean exception", targetException.getMessage(), targetException);
			}
		} catch (AuthenticationException auth) {
			throw auth;
		} catch (AuthorizationException auth) {
			throw auth;
		} catch (LoginModuleNotFoundException loginModuleException) {
			// The login module failure is reported as access denied and carries neither the
			// original message nor the cause.
			throw new JMXException("Access denied", "Login module not found.");
		} catch (MalformedObjectNameException e) {
			throw new JMXException("Malformed MBean name", e.getMessage(), e);
		} catch (InstanceNotFoundException e) {
			throw new JMXException("MBean instance not found", e.getMessage(), e);
		} catch (AttributeNotFoundException e) {
			throw new JMXException("Attribute not found", e.getMessage(), e);
		} catch (InvalidAttributeValueException e) {
			throw new JMXException("Invalid attribute value", e.getMessage(), e);
		} catch (ReflectionException e) {
			throw new JMXException("Reflection Exception", e.getMessage(), e);
		} catch (IOException e) {
			throw new JMXException("IO Exception", e.getMessage(), e);
		} catch (Throwable unexpected) {
			// Catches Errors and runtime exceptions as well, so no failure from a remote call
			// leaves this method as anything but one of the three declared exception types.
			throw new JMXException("Other MBean exception", unexpected.getMessage(), unexpected);
		}
	}

	/**
	 * Constructs a ServerManagedSessionAgentConnection to the Sybase agent identified by the specified AgentURL
	 * instance.
	 * 
	 * @param agentURL
	 *            The AgentURL that identifies a Sybase online agent instance.
	 */
	public ServerManagedSessionAgentConnection(AgentURL agentURL) {
		this.agentURL = agentURL;
		// One hook per instance, kept across reconnects; setupConnectionListenerHook initialises
		// it again on each connect.
		this.connectionListenerHook = new AgentConnectionListenerImpl();
		// Connection settings come from ConnectionInfo for this agent's JMX service URL; the
		// timeout, cipher and cached AgentInfo accessors all read and write this object.
		this._agentConnectionInfo = ConnectionInfo.getConnectionInfoPrototype(this.agentURL.getJmxServiceURL());
	}

	/**
	 * Constructs a ServerManagedSessionAgentConnection to the Sybase agent identified by a URL String in the form
	 * <code>service:jmx:<i>protocol</i>://<i>host</i>:<i>port</i></code>
	 * 
	 * @param agentURL
	 *            A string representing the URL to a Sybase agent.
	 */
	public ServerManagedSessionAgentConnection(String agentURL) {
		this(AgentURL.createAgentURL(agentURL));
	}

	/**
	 * Constructs a ServerManagedSessionAgentConnection to the Sybase agent identified by the specified protocol,
	 * host, and port.
	 * 
	 * @param protocol
	 *            The protocol to connect to the host and port combination.
	 * @param host
	 *            The host of the agent to connect.
	 * @param port
	 *            The port of the agent to connect.
	 */
	public ServerManagedSessionAgentConnection(String protocol, String host, int port) {
		this(AgentURL.createAgentURL(protocol, host, port));
	}

	/**
	 * Constructs a ServerManagedSessionAgentConnection to the Sybase agent identified by the specified protocol,
	 * host, and port string.
	 * 
	 * @param protocol
	 *            The protocol to connect to the host and port combination.
	 * @param host
	 *            The host of the agent to connect.
	 * @param port
	 *            The port of the agent to connect.
	 */
	public ServerManagedSessionAgentConnection(String protocol, String host, String port) {
		// A non-numeric port fails here with NumberFormatException before any URL is built.
		this(protocol, host, Integer.valueOf(port));
	}

	/**
	 * Adds a connection listener that will receive callbacks when the connection's state changes.
	 * 
	 * @param listener
	 *            The ConnectionListener instance to add to this connection
	 */
	@Override
	public void addConnectionListener(ConnectionListener listener) {
		// The cast always holds: the constructor is the only place that assigns the hook, and it
		// assigns an AgentConnectionListenerImpl.
		AgentConnectionListenerImpl connectionListenerHookImpl = (AgentConnectionListenerImpl) connectionListenerHook;
		connectionListenerHookImpl.addConnectionListener(listener);
	}

	/**
	 * Performs a default connect operation using an anonymous user account.
	 * 
	 * @throws AuthenticationException
	 *             If the credentials were rejected
	 * @throws AuthorizationException
	 *             If access was denied to the user
	 * @throws LoginModuleNotFoundException
	 *             If a server login module could not be found
	 * @throws JMXException
	 *             If some unexpected, non-authentication failure occurred
	 * @throws InvalidAgentURLException
	 *             If there is a problem with the agent URL
	 */
	@Override
	public void connect() throws AuthenticationException, AuthorizationException, LoginModuleNotFoundException,
			JMXException, InvalidAgentURLException {
		// An anonymous login with an empty password; it is a no-op if a connection is already
		// live.
		connect("anonymous", "".toCharArray());
	}

	/**
	 * Authorization key and signature based authentication is not supported by the server.
	 * 
	 * @param authorizationKey
	 *            The client certificate's public key encoded in BASE64
	 * @param signature
	 *            A signed string using the client certificate's private key
	 * @throws UnsupportedOperationException
	 *             always
	 */
	@Override
	@Deprecated
	public void connect(char[] authorizationKey, char[] signature) throws AuthenticationException,
			LoginModuleNotFoundException, AuthorizationException, JMXException, InvalidAgentURLException {
		// Always ends in UnsupportedOperationException through the three-argument overload.
		connect(authorizationKey, signature, null);
	}

	/**
	 * Authorization key and signature based authentication is not supported by the server.
	 * 
	 * @param authorizationKey
	 *            The client certificate's public key encoded in BASE64
	 * @param signature
	 *            A signed string using the client certificate's private key
	 * @param jmxConnectorMap
	 *            The JMX connector-specific properties for the JMX connection
	 * @throws UnsupportedOperationException
	 *             always
	 */
	@Override
	@Deprecated
	public void connect(char[] authorizationKey, char[] signature, Map<String, Object> jmxConnectorMap)
			throws AuthenticationException, LoginModuleNotFoundException, AuthorizationException, JMXException,
			InvalidAgentURLException {
		throw new UnsupportedOperationException("The server does not currently support authorization key and signature based authentication");
	}

	/**
	 * Performs a connect operation using an anonymous user account and the specified client heartbeat period.
	 * 
	 * @param clientHeartbeatPeriod
	 *            The period between client connection checks
	 * @throws AuthenticationException
	 *             If the credentials were rejected
	 * @throws AuthorizationException
	 *             If access was denied to the user
	 * @throws LoginModuleNotFoundException
	 *             If a server login module could not be found
	 * @throws JMXException
	 *             If some unexpected, non-authentication failure occurred
	 * @throws InvalidAgentURLException
	 *             If there is a problem with the agent URL
	 */
	@Override
	public void connect(long clientHeartbeatPeriod) throws AuthenticationException, AuthorizationException,
			LoginModuleNotFoundException, JMXException, InvalidAgentURLException {
		// The connector map holds only the heartbeat period, boxed to a Long, under the JMX
		// connector's check-period key.
		Map<String, Object> jmxConnectorMap = new HashMap<String, Object>(1);
		jmxConnectorMap.put("jmx.remote.x.client.connection.check.period", clientHeartbeatPeriod);
		// A null password is passed here, while the other anonymous paths pass an empty array.
		connect("anonymous", null, jmxConnectorMap);
	}

	/**
	 * Performs a connect operation using the specified credentials map. This map includes the following
	 * mappings:
	 * 
	 * <table>
	 * <tr>
	 * <td><b>Map Key</b></td>
	 * <td><b>Description</b></td>
	 * </tr>
	 * <tr>
	 * <td>username</td>
	 * <td>The username to log into the agent with</td>
	 * </tr>
	 * <tr>
	 * <td>password</td>
	 * <td>The password to log into the agent with</td>
	 * </tr>
	 * <tr>
	 * <td>authorizationkey</td>
	 * <td>Not supported by the server</td>
	 * </tr>
	 * </table>
	 * 
	 * @param credentialMap
	 *            The credentials to use for logging into the agent.
	 * @throws AuthenticationException
	 *             If the credentials were rejected
	 * @throws AuthorizationException
	 *             If access was denied to the user
	 * @throws LoginModuleNotFoundException
	 *             If a server login module could not be found
	 * @throws JMXException
	 *             If some unexpected, non-authentication failure occurred
	 * @throws InvalidAgentURLException
	 *             If there is a problem with the agent URL
	 */
	@Override
	public void connect(Map<String, Object> credentialMap) throws AuthenticationException, AuthorizationException,
			LoginModuleNotFoundException, JMXException, InvalidAgentURLException {
		connect(credentialMap, null);
	}

	/**
	 * Performs a connect operation using the specified credentials map and JMX connector map. The credentials map
	 * includes the following mappings:
	 * 
	 * <table>
	 * <tr>
	 * <td><b>Map Key</b></td>
	 * <td><b>Description</b></td>
	 * </tr>
	 * <tr>
	 * <td>username</td>
	 * <td>The username to log into the agent with</td>
	 * </tr>
	 * <tr>
	 * <td>password</td>
	 * <td>The password to log into the agent with</td>
	 * </tr>
	 * <tr>
	 * <td>authorizationkey</td>
	 * <td>Not supported by the server</td>
	 * </tr>
	 * </table>
	 * 
	 * Without a username or authorization key, an anonymous connection is made. The JMX connector map is passed
	 * on to the JMX connection.
	 * 
	 * @param credentialMap
	 *            The credentials to use for logging into the agent.
	 * @param jmxConnectorMap
	 *            The JMX connector-specific properties for the JMX connection
	 * @throws AuthenticationException
	 *             If the credentials were rejected
	 * @throws AuthorizationException
	 *             If access was denied to the user
	 * @throws LoginModuleNotFoundException
	 *             If a server login module could not be found
	 * @throws JMXException
	 *             If some unexpected, non-authentication failure occurred
	 * @throws InvalidAgentURLException
	 *             If there is a problem with the agent URL
	 */
	@Override
	public void connect(Map<String, Object> credentialMap, Map<String, Object> jmxConnectorMap)
			throws AuthenticationException, AuthorizationException, LoginModuleNotFoundException, JMXException,
			InvalidAgentURLException {
		// An existing live connection makes this a no-op, so the new credentials and connector map
		// are ignored until disconnect is called.
		if (isConnected())
			return;

		// Extract possible credentials types from credential map
		if (credentialMap == null) {
			// A null map means an anonymous login with an empty password, taking the
			// username/password path below.
			connect("anonymous", new char[0], jmxConnectorMap);
			return;
		}
		try {
			// A username takes precedence over an authorization key when both are present. Its
			// value goes through toString, while the password must be Serializable, or the cast
			// throws ClassCastException.
			if (credentialMap.containsKey("username")) {
				_jmxConnection = JmxAgentConnection.doConnect(getConnectionInfo(),
						credentialMap.get("username").toString(),
						(Serializable) credentialMap.get("password"),
						jmxConnectorMap);
			} else if (credentialMap.containsKey("authorizationkey")) {
				throw new UnsupportedOperationException(
						"The server does not currently support authorization key and signature based authentication");
			} else { // no username and no authorization key -> anonymous login
				_jmxConnection = JmxAgentConnection.doConnect(getConnectionInfo(),
						"anonymous", new char[0], jmxConnectorMap);
			}
		} catch (SecurityException e) {
			// A credential rejection surfaces from doConnect as a SecurityException and is
			// reported as an authentication failure with the same message.
			throw new AuthenticationException(e.getMessage());
		}
		try {
			// Runs only after _jmxConnection is set, because registering the hook calls service
			// MBeans over that connection.
			setupConnectionListenerHook();
		} catch (JMXException e) {
			// closed, so that a later connect tries again
			_jmxConnection.disconnect();
			throw e;
		}
	}

	/**
	 * Performs a login operation using the specified username and password credentials.
	 * 
	 * @param username
	 *            The username to login as
	 * @param password
	 *            The password for this account
	 * @throws AuthenticationException
	 *             If the credentials were rejected
	 * @throws AuthorizationException
	 *             If access was denied to the user
	 * @throws LoginModuleNotFoundException
	 *             If a server login module could not be found
	 * @throws JMXException
	 *             If some unexpected, non-authentication failure occurred
	 * @throws InvalidAgentURLException
	 *             If there is a problem with the agent URL
	 */
	@Override
	public void connect(String username, char[] password) throws AuthenticationException, LoginModuleNotFoundException,
			AuthorizationException, JMXException, InvalidAgentURLException {
		connect(username, password, null);
	}

	/**
	 * Performs a login operation using the specified username and password credentials and configuration options.
	 * 
	 * @param username
	 *            The username to login as
	 * @param passwd
	 *            The password for this account
	 * @param jmxConnectorMap
	 *            The configuration options that can be applied to this agent connection
	 * @throws AuthenticationException
	 *             If the credentials were rejected
	 * @throws AuthorizationException
	 *             If access was denied to the user
	 * @throws LoginModuleNotFoundException
	 *             If a server login module could not be found
	 * @throws JMXException
	 *             If some unexpected, non-authentication failure occurred
	 * @throws InvalidAgentURLException
	 *             If there is a problem with the agent URL
	 */
	@Override
	public void connect(String username, char[] passwd, Map<String, Object> jmxConnectorMap)
			throws AuthenticationException, LoginModuleNotFoundException, AuthorizationException, JMXException,
			InvalidAgentURLException {
		// The same no-op rule applies: an existing live connection keeps its original user,
		// whatever credentials are passed.
		if (isConnected())
			return;

		try {
			// _jmxConnection is replaced by each successful connect; a failed doConnect leaves the
			// previous value in place.
			_jmxConnection = JmxAgentConnection.doConnect(getConnectionInfo(), username, passwd, jmxConnectorMap);
		} catch (SecurityException e) {
			throw new AuthenticationException(e.getMessage());
		}
		try {
			setupConnectionListenerHook();
		} catch (JMXException e) {
			// closed, so that a later connect tries again
			_jmxConnection.disconnect();
			throw e;
		}
	}

	/**
	 * Ends the agent connection session.
	 * 
	 * @throws AuthenticationException
	 *             If the session user credentials were lost for any reason
	 * @throws LoginModuleNotFoundException
	 *             If a configured server login module could not be found
	 * @throws AuthorizationException
	 *             If access to the requested action was denied
	 * @throws JMXException
	 *             If an unexpected error occurred
	 */
	@Override
	public void disconnect() throws AuthenticationException, LoginModuleNotFoundException, AuthorizationException,
			JMXException {
		// A connection that is not live is left untouched, and in that case the listener hook is
		// not destroyed here.
		if (!isConnected())
			return;

		_jmxConnection.disconnect();
		if (connectionListenerHook != null) {
			// Failures while tearing down the hook are swallowed, so disconnect completes once the
			// JMX connection is closed.
			try {
				((AgentConnectionListenerImpl) connectionListenerHook).destroy();
			} catch (Throwable t) {
			}
		}
	}

	/**
	 * Retrieves a copy of the status and plug-in information related to the agent.
	 * 
	 * @return The AgentInfo instance associated with the connected agent instance.
	 * @throws AuthenticationException
	 *             If the session user credentials were lost for any reason
	 * @throws AuthorizationException
	 *             If access to the requested action was denied
	 * @throws JMXException
	 *             If an unexpected error occurred
	 */
	@Override
	public AgentInfo getAgentInfo() throws AuthenticationException, AuthorizationException, JMXException {
		return getConnectionInfo().getAgentInfo();
	}

	/**
	 * Retrieves a copy of the status and plug-in information related to the agent.
	 * 
	 * @param cached
	 *            A flag indicating whether to retrieve a cached agent info instance or issue a new request to
	 *            the agent for an agent info instance.
	 * @return The AgentInfo instance associated with the connected agent instance, or <code>null</code> if a
	 *         new request is asked for while not connected.
	 * @throws AuthenticationException
	 *             If the session user credentials were lost for any reason
	 * @throws AuthorizationException
	 *             If access to the requested action was denied
	 * @throws JMXException
	 *             If an unexpected error occurred
	 * @throws IllegalStateException
	 *             If a configured server login module could not be found
	 */
	@Override
	public AgentInfo getAgentInfo(boolean cached) throws AuthenticationException, AuthorizationException, JMXException {
		// With cached set, the stored AgentInfo is returned whether or not a connection is live.
		// Without it, a disconnected instance yields null and a connected one fetches a fresh copy
		// and replaces the cached one.
		try {
			if (cached)
				return getAgentInfo();
			else if (!isConnected())
				return null;

			// Grab new agent info instance and cache it.
			AgentInfo agentInfo = (AgentInfo) getAgentServiceProperty("Agent", "agentInfo");
			// Stores the fresh copy so that later getAgentInfo() calls and the plugin lookups
			// built on it see the same data.
			getConnectionInfo().setAgentInfo(agentInfo);
			return agentInfo;
		} catch (LoginModuleNotFoundException e) {
			// A misconfigured login module on the server is treated as a state error on this path,
			// not as a checked exception.
			throw new IllegalStateException(
					"Server login modules are not configured properly.  Please contact your server administrator.");
		}
	}

	/**
	 * Retrieves the plug-in ID from the specified MBean Object Name string in the format
	 * <code>pluginId_pluginVersion_pluginInstance</code>
	 * 
	 * @param id_version_instance
	 *            The string containing the plug-in object name string to process.
	 * @return The associated plug-in ID from the object name string
	 * @throws AgentPluginException
	 *             If the object name string is invalid
	 */
	public String getAgentPluginIdFromObjectNameString(String id_version_instance) throws AgentPluginException {
		return splitPluginObjectNameString(id_version_instance)[0];
	}

	/**
	 * Retrieves a collection of all the plug-in IDs that are associated with the connected agent.
	 * 
	 * @return The associated plug-in IDs for the connected agent.
	 * @throws AuthenticationException
	 *             If the session user credentials were lost for any reason
	 * @throws AuthorizationException
	 *             If access to the requested action was denied
	 * @throws JMXException
	 *             If an unexpected error occurred
	 */
	@Override
	public List<String> getAgentPluginIds() throws AuthenticationException, AuthorizationException, JMXException {
		List<String> pluginIds = new ArrayList<String>(3);
		List<PluginInfo> pluginInfos = getAgentInfo().getPluginInfos();
		for (PluginInfo pi : pluginInfos) {
			// Several instances and versions share one ID, so each ID is added only once before
			// sorting.
			if (!pluginIds.contains(pi.getId())) {
				pluginIds.add(pi.getId());
			}
		}
		Collections.sort(pluginIds);
		return pluginIds;
	}

	/**
	 * Retrieves the instance number from the specified MBean Object Name string in the format
	 * <code>pluginId_pluginVersion_pluginInstance</code>
	 * 
	 * @param id_version_instance
	 *            The string containing the plug-in object name string to process.
	 * @return The associated plug-in instance number from the object name string
	 * @throws AgentPluginException
	 *             If the object name string is invalid
	 */
	public String getAgentPluginInstanceFromObjectNameString(String id_version_instance) throws AgentPluginException {
		return splitPluginObjectNameString(id_version_instance)[2];
	}

	/**
	 * Retrieves an ordered array of integers for all plug-in instances of the specified plug-in id and version.
	 * 
	 * @param pluginId
	 *            The plug-in id for which to get instance number information
	 * @param pluginVersion
	 *            The plug-in version for which to get instance number information
	 * @return The ordered array of plug-in instances
	 * @throws AuthenticationException
	 *             If the session user credentials were lost for any reason
	 * @throws AuthorizationException
	 *             If access to the requested action was denied
	 * @throws JMXException
	 *             If an unexpected error occurred
	 */
	@Override
	public int[] getAgentPluginInstanceNumbers(String pluginId, String pluginVersion) throws AuthenticationException,
			AuthorizationException, JMXException {
		List<PluginInfo> pluginInfos = getAgentInfo().getPluginInfos(pluginId, pluginVersion);
		int[] pluginInstances = new int[pluginInfos.size()];
		int i = 0;
		for (PluginInfo pi : pluginInfos) {
			pluginInstances[i++] = pi.getInstanceNumber();
		}
		// Instance numbers are returned in ascending order, whatever order the AgentInfo lists
		// them in. An unknown ID or version gives an empty array.
		Arrays.sort(pluginInstances);
		return pluginInstances;
	}

	/**
	 * Retrieves the latest version of the plug-in with specified plug-in ID.
	 * 
	 * @param pluginId
	 *            The plug-in id for which to get version number information.
	 * @return The latest plug-in version for the specified plug-in ID
	 * @throws AuthenticationException
	 *             If the session user credentials were lost for any reason
	 * @throws AuthorizationException
	 *             If access to the requested action was denied
	 * @throws JMXException
	 *             If no version was found or an unexpected error occurred
	 */
	@Override
	public String getAgentPluginLatestVersion(String pluginId) throws AuthenticationException, AuthorizationException,
			JMXException {
		// Relies on getAgentPluginVersions returning versions in ascending VersionNumber order, so
		// the last entry is taken as the latest.
		List<String> versions = getAgentPluginVersions(pluginId);
		if (versions.isEmpty()) {
			// A plug-in ID with no known versions is reported as an error rather than as null.
			throw new JMXException("Plugin version not found", "No versions are found with plugin id " + pluginId);
		} else {
			String latestVersion = versions.get(versions.size() - 1);
			return latestVersion;
		}
	}

	/**
	 * Retrieves the plug-in Mbeans (one for each plug-in instance) of the connected agent.
	 * 
	 * @return The list of plug-in Mbean names.
	 * @throws AuthenticationException
	 *             If the session user credentials were lost for any reason
	 * @throws AuthorizationException
	 *             If access to the requested action was denied
	 * @throws JMXException
	 *             If an unexpected error occurred
	 */
	@Override
	public List<String> getAgentPluginMBeanNames() throws AuthenticationException, AuthorizationException, JMXException {
		// Checked first so that a dropped connection is reported before the pattern query runs.
		_jmxConnection.checkConnection();
		List<String> mbeanNames = new ArrayList<String>();
		// The pattern matches every MBean in the AgentPlugin domain, whatever its key properties
		// are.
		ObjectName objNamePattern = JmxUtil.createObjectName("AgentPlugin:*");
		Iterator iterator = queryMBeans(objNamePattern, null).iterator();
		while (iterator.hasNext()) {
			ObjectName objName = (ObjectName) iterator.next();
			String mbeanName = objName.toString();
			mbeanNames.add(mbeanName);
		}
		Collections.sort(mbeanNames);
		return mbeanNames;
	}

	/**
	 * Retrieves the properties of a plug-in or all the plug-in instances.
	 * 
	 * @param mbeanName
	 *            The name of the plug-in Mbean that is associated with the plug-in to query its properties
	 * @return The SortedMap of property name-value pairs in the sort order of property name.
	 * @throws AuthenticationException
	 *             If the session user credentials were lost for any reason
	 * @throws AuthorizationException
	 *             If access to the requested action was denied
	 * @throws JMXException
	 *             If an unexpected error occurred
	 */
	@Override
	public Map<String, Object> getAgentPluginProperties(String mbeanName) throws AuthenticationException,
			AuthorizationException, JMXException {
		// The TreeMap keeps the returned properties sorted by name, as the javadoc promises.
		SortedMap<String, Object> properties = new TreeMap<String, Object>();

		// getMBeanServerConnection throws when connect was never called; the null check covers
		// only an underlying connection that yields no MBeanServerConnection.
		MBeanServerConnection mbeanServerConn = getMBeanServerConnection();
		if (mbeanServerConn == null) {
			return properties;
		}

		ObjectName objName = JmxUtil.createObjectName(mbeanName);
		// Attribute names come straight from the MBeanInfo and are not normalised, so the map keys
		// keep the MBean's own capitalisation.
		AttributeList mbeanAttributeList = getMBeanAttributes(objName);
		for (Attribute attribute : mbeanAttributeList.asList()) {
			properties.put(attribute.getName(), attribute.getValue());
		}
		return properties;
	}

	/**
	 * Retrieves the properties of the specified plug-in instance.
	 * 
	 * @param pluginId
	 *            The plug-in id for which to get property information.
	 * @param pluginVersion
	 *            The plug-in version for which to get property information.
	 * @param instanceNumber
	 *            The plug-in instance number for which to get property information.
	 * @return The SortedMap of property name-value pairs in the sort order of property name.
	 * @throws AuthenticationException
	 *             If the session user credentials were lost for any reason
	 * @throws AuthorizationException
	 *             If access to the requested action was denied
	 * @throws JMXException
	 *             If an unexpected error occurred
	 */
	@Override
	public Map<String, Object> getAgentPluginProperties(String pluginId, String pluginVersion, int instanceNumber)
			throws AuthenticationException, AuthorizationException, JMXException {
		String mbeanName = AgentClientUtil.getPluginMBeanName(pluginId, pluginVersion, instanceNumber);
		return getAgentPluginProperties(mbeanName);
	}

	/**
	 * Retrieves the property value of a plug-in or all the plug-in instances.
	 * 
	 * @param mbeanName
	 *            The name of the plug-in Mbean that is associated with the plug-in to query its properties
	 * @param propertyName
	 *            The name of the property whose value to retrieve
	 * @return The property value
	 * @throws AuthenticationException
	 *             If the session user credentials were lost for any reason
	 * @throws LoginModuleNotFoundException
	 *             If a configured server login module could not be found
	 * @throws AuthorizationException
	 *             If access to the requested action was denied
	 * @throws JMXException
	 *             If an unexpected error occurred
	 */
	@Override
	public Object getAgentPluginProperty(String mbeanName, String propertyName) throws AuthenticationException,
			LoginModuleNotFoundException, AuthorizationException, JMXException {
		ObjectName objName = JmxUtil.createObjectName(mbeanName);
		return getMBeanAttribute(objName, propertyName);
	}

	/**
	 * Retrieves a property of the specified plug-in instance.
	 * 
	 * @param pluginId
	 *            The plug-in id for which to get property information.
	 * @param pluginVersion
	 *            The plug-in version for which to get property information.
	 * @param instanceNumber
	 *            The plug-in instance number for which to get property information.
	 * @param propertyName
	 *            The name of the property to retrieve
	 * @return The associated property value
	 * @throws AuthenticationException
	 *             If the session user credentials were lost for any reason
	 * @throws LoginModuleNotFoundException
	 *             If a configured server login module could not be found
	 * @throws AuthorizationException
	 *             If access to the requested action was denied
	 * @throws JMXException
	 *             If an unexpected error occurred
	 */
	@Override
	public Object getAgentPluginProperty(String pluginId, String pluginVersion, int instanceNumber, String propertyName)
			throws AuthenticationException, LoginModuleNotFoundException, AuthorizationException, JMXException {
		ObjectName objName = JmxUtil.getPluginObjectName(pluginId, pluginVersion, instanceNumber);
		return getMBeanAttribute(objName, propertyName);
	}

	/**
	 * Retrieves all the property names for the specified plug-in Mbean.
	 * 
	 * @param mbeanName
	 *            The name of the plug-in Mbean that is associated with the plug-in for which to get property
	 *            information.
	 * @return The sorted list of the plug-in property names
	 * @throws AuthenticationException
	 *             If the session user credentials were lost for any reason
	 * @throws AuthorizationException
	 *             If access to the requested action was denied
	 * @throws JMXException
	 *             If an unexpected error occurred
	 */
	@Override
	public List<String> getAgentPluginPropertyNames(String mbeanName) throws AuthenticationException,
			AuthorizationException, JMXException {
		List<String> propertyNames = new ArrayList<String>(getAgentPluginProperties(mbeanName).keySet());
		Collections.sort(propertyNames);
		return propertyNames;
	}

	/**
	 * Retrieves all the property names for the specified plug-in instance.
	 * 
	 * @param pluginId
	 *            The plug-in id for which to get property information.
	 * @param pluginVersion
	 *            The plug-in version for which to get property information.
	 * @param instanceNumber
	 *            The plug-in instance number for which to get property information.
	 * @return The sorted list of the plug-in property names
	 * @throws AuthenticationException
	 *             If the session user credentials were lost for any reason
	 * @throws AuthorizationException
	 *             If access to the requested action was denied
	 * @throws JMXException
	 *             If an unexpected error occurred
	 */
	@Override
	public List<String> getAgentPluginPropertyNames(String pluginId, String pluginVersion, int instanceNumber)
			throws AuthenticationException, AuthorizationException, JMXException {
		String mbeanName = AgentClientUtil.getPluginMBeanName(pluginId, pluginVersion, instanceNumber);
		return getAgentPluginPropertyNames(mbeanName);
	}

	/**
	 * Retrieves the plug-in version from the specified plug-in MBean Object Name string in the format
	 * <code>pluginId_pluginVersion_pluginInstance</code>
	 * 
	 * @param id_version_instance
	 *            The string containing the plug-in object name string to process.
	 * @return The associated plug-in version from the object name string
	 * @throws AgentPluginException
	 *             If the object name string is invalid
	 */
	public String getAgentPluginVersionFromObjectNameString(String id_version_instance) throws AgentPluginException {
		return splitPluginObjectNameString(id_version_instance)[1];
	}

	/**
	 * Retrieves the sorted collection of all plug-in versions that are associated with the specified plug-in ID.
	 * 
	 * @param pluginId
	 *            The plug-in id for which to get version number information.
	 * @return The ordered list of version numbers
	 * @throws AuthenticationException
	 *             If the session user credentials were lost for any reason
	 * @throws AuthorizationException
	 *             If access to the requested action was denied
	 * @throws JMXException
	 *             If an unexpected error occurred
	 */
	@Override
	public List<String> getAgentPluginVersions(String pluginId) throws AuthenticationException, AuthorizationException,
			JMXException {
		List<String> pluginVersions = new ArrayList<String>(3);
		List<PluginInfo> pluginInfos = getAgentInfo().getPluginInfos();
		for (PluginInfo pi : pluginInfos) {
			if (pi.getId().equals(pluginId) && !pluginVersions.contains(pi.getVersion())) {
				pluginVersions.add(pi.getVersion());
			}
		}
		// Ordered by VersionNumber.VERSION_STRING_ORDER rather than by plain string order, and
		// duplicates across instances are removed first.
		Collections.sort(pluginVersions, VersionNumber.VERSION_STRING_ORDER);
		return pluginVersions;
	}

	/**
	 * Retrieves all service identifiers that are registered with the connected agent.
	 * 
	 * @return The collection of agent service identifiers.
	 * @throws AuthenticationException
	 *             If the session user credentials were lost for any reason
	 * @throws AuthorizationException
	 *             If access to the requested action was denied
	 * @throws JMXException
	 *             If an unexpected error occurred
	 */
	@Override
	public List<String> getAgentServiceIds() throws AuthenticationException, AuthorizationException, JMXException {
		// Service IDs are not de-duplicated, unlike plug-in IDs.
		List<String> serviceIds = new ArrayList<String>();
		for (ServiceInfo serviceInfo : getAgentInfo().getServiceInfos()) {
			serviceIds.add(serviceInfo.getId());
		}
		Collections.sort(serviceIds);
		return serviceIds;
	}

	/**
	 * Retrieves all the Mbean names associated with the services of the connected agent.
	 * 
	 * @return The collection of service Mbean names.
	 * @throws AuthenticationException
	 *             If the session user credentials were lost for any reason
	 * @throws AuthorizationException
	 *             If access to the requested action was denied
	 * @throws JMXException
	 *             If an unexpected error occurred
	 */
	@Override
	public List<String> getAgentServiceMBeanNames() throws AuthenticationException, AuthorizationException,
			JMXException {
		_jmxConnection.checkConnection();
		List<String> mbeanNames = new ArrayList<String>();
		ObjectName objNamePattern = JmxUtil.createObjectName("AgentService:*");
		for (ObjectName objName : queryMBeans(objNamePattern, null)) {
			String mbeanName = objName.toString();
			mbeanNames.add(mbeanName);
		}
		Collections.sort(mbeanNames);
		return mbeanNames;
	}

	/**
	 * Retrieves the value of a service property.
	 * 
	 * @param serviceId
	 *            The identifier for the service whose property to query
	 * @param propertyName
	 *            The name of the property whose value to retrieve
	 * @return The property value
	 * @throws AuthenticationException
	 *             If the session user credentials were lost for any reason
	 * @throws LoginModuleNotFoundException
	 *             If a configured server login module could not be found
	 * @throws AuthorizationException
	 *             If access to the requested action was denied
	 * @throws JMXException
	 *             If an unexpected error occurred
	 */
	@Override
	public Object getAgentServiceProperty(String serviceId, String propertyName) throws AuthenticationException,
			LoginModuleNotFoundException, AuthorizationException, JMXException {
		ObjectName objName = JmxUtil.getServiceObjectName(serviceId);
		return getMBeanAttribute(objName, propertyName);
	}

	/**
	 * Retrieves the value of a service Mbean property.
	 * 
	 * @param mbeanName
	 *            The Mbean name of the service whose property to query
	 * @param propertyName
	 *            The name of the property whose value to retrieve
	 * @return The property value
	 * @throws AuthenticationException
	 *             If the session user credentials were lost for any reason
	 * @throws LoginModuleNotFoundException
	 *             If a configured server login module could not be found
	 * @throws AuthorizationException
	 *             If access to the requested action was denied
	 * @throws JMXException
	 *             If an unexpected error occurred
	 */
	@Override
	public Object getAgentServicePropertyByMBeanName(String mbeanName, String propertyName)
			throws AuthenticationException, LoginModuleNotFoundException, AuthorizationException, JMXException {
		ObjectName objName = JmxUtil.createObjectName(mbeanName);
		return getMBeanAttribute(objName, propertyName);
	}

	/**
	 * Returns the AgentURL instance associated with this connection.
	 * 
	 * @return The AgentURL instance of this connection
	 */
	@Override
	public AgentURL getAgentURL() {
		return agentURL;
	}

	/**
	 * Returns a String representation of the AgentURL instance associated with this connection. The format of
	 * this string is the same that is returned when the method {@link #getAgentURLLongFormatAsString()} is
	 * called.
	 * 
	 * @return The string representation of the AgentURL instance of this connection
	 */
	@Override
	public String getAgentURLAsString() {
		// Always the long format, identical to getAgentURLLongFormatAsString.
		return getAgentURLLongFormatAsString();
	}

	/**
	 * Returns the long format String representation of the AgentURL instance associated with this connection.
	 * 
	 * @return The string representation of the AgentURL instance of this connection
	 */
	@Override
	public String getAgentURLLongFormatAsString() {
		return agentURL.getURLLongFormat();
	}

	/**
	 * Returns the short format String representation of the AgentURL instance associated with this connection.
	 * 
	 * @return The string representation of the AgentURL instance of this connection
	 */
	@Override
	public String getAgentURLShortFormatAsString() {
		return agentURL.getURLShortFormat();
	}

	@Override
	public String getCipherProviderClass() {
		return getConnectionInfo().getCipherProviderClass();
	}

	@Override
	public long getClientConnectionTimeout() {
		return getConnectionInfo().getClientConnectionTimeout();
	}

	/**
	 * Retrieves the current security module that is set for the agent.
	 * 
	 * @return The name of the current security module
	 * @throws AuthenticationException
	 *             If the session user credentials were lost for any reason
	 * @throws LoginModuleNotFoundException
	 *             If a configured server login module could not be found
	 * @throws AuthorizationException
	 *             If access to the requested action was denied
	 * @throws JMXException
	 *             If an unexpected error occurred
	 */
	@Override
	public String getCurrentSecurityModule() throws AuthenticationException, LoginModuleNotFoundException,
			AuthorizationException, JMXException {
		// Sends this connection's session ID so that the agent answers for this session's security
		// module.
		String moduleName = (String) invokeAgentServiceMethod("SecurityService", "getCurrentSecurityModule",
				new Object[] { getSessionID() }, new String[] { String.class.getName() });
		return moduleName;
	}

	/**
	 * Return an array of the underlying MBeanServer's domains.
	 * 
	 * @return An array of the underlying MBeanServer's domains.
	 * @throws JMXException
	 *             If an unexpected error occurred
	 */
	@Override
	public String[] getDomains() throws JMXException {
		try {
			return getMBeanServerConnection().getDomains();
		} catch (IOException e) {
			throw new JMXException("IO Exception", e.getMessage());
		}
	}

	@Override
	public String getEncryptionAlgorithm() {
		return getConnectionInfo().getEncryptionAlgorithm();
	}

	@Override
	public JMXServiceURL getJMXServiceURL() {
		return agentURL.getJmxServiceURL();
	}

	@Override
	public long getLastActivityTime() {
		return getConnectionInfo().getLastActivityTime();
	}

	@Override
	public Object getMBeanAttribute(ObjectName objName, String attributeName) throws AuthenticationException,
			LoginModuleNotFoundException, AuthorizationException, JMXException {
		return doGetMBeanAttribute(objName, attributeName);
	}

	@Override
	public Object getMBeanAttribute(String mbeanName, String attributeName) throws AuthenticationException,
			LoginModuleNotFoundException, AuthorizationException, JMXException {
		ObjectName objName = JmxUtil.createObjectName(mbeanName);
		return getMBeanAttribute(objName, attributeName);
	}

	/**
	 * Retrieves a list of all the attribute names associated with the specified MBean object name. The
	 * attribute name will not always match what is to be used to retrieve the attribute value from the MBean as
	 * there is a difference in how standard MBeans and managed objects cannonicalize attribute names.
	 * 
	 * @param objectName
	 *            The MBean object name containing attributes to query
	 * @return The list of attribute names
	 * @throws JMXException
	 *             If there were any problems obtaining the MBean attributes
	 */
	public List<String> getMBeanAttributeNames(ObjectName objectName) throws JMXException {
		List<String> attributeNames = new ArrayList<String>();
		MBeanInfo mbeanInfo = getMBeanInfo(objectName);
		MBeanAttributeInfo[] attributeInfos = mbeanInfo.getAttributes();
		for (MBeanAttributeInfo attributeInfo : attributeInfos) {
			String name = attributeInfo.getName();
			attributeNames.add(name);
		}
		return attributeNames;
	}

	/**
	 * Retrieves all the attributes associated with the specified MBean object name.
	 * 
	 * @param name
	 *            The MBean object name containing attributes to query
	 * @return The list of requested attributes
	 * @throws AuthenticationException
	 *             If the session user credentials were lost for any reason
	 * @throws AuthorizationException
	 *             If access to the requested action was denied
	 * @throws JMXException
	 *             If there were any problems obtaining the MBean attributes
	 */
	public AttributeList getMBeanAttributes(ObjectName name) throws AuthenticationException, AuthorizationException,
			JMXException {
		List<String> attributeNames = getMBeanAttributeNames(name);
		return getMBeanAttributes(name, attributeNames);
	}

	/**
	 * Retrieves the specified MBean attributes from the MBean associated with the specified object name.
	 * 
	 * @param name
	 *            The MBean object name containing attributes to query
	 * @param attributeNames
	 *            The list of attribute names to query from the specified MBean
	 * @return The list of requested attributes
	 * @throws AuthenticationException
	 *             If the session user credentials were lost for any reason
	 * @throws AuthorizationException
	 *             If access to the requested action was denied
	 * @throws JMXException
	 *             If there were any problems obtaining the MBean attributes
	 */
	public AttributeList getMBeanAttributes(ObjectName name, List<String> attributeNames)
			throws AuthenticationException, AuthorizationException, JMXException {
		return getMBeanAttributes(name, attributeNames.toArray(new String[attributeNames.size()]));
	}

	/**
	 * Retrieves the specified MBean attributes from the MBean associated with the specified object name.
	 * 
	 * @param name
	 *            The MBean object name containing attributes to query
	 * @param attributeNames
	 *            The array of attribute names to query from the specified MBean
	 * @return The list of requested attributes
	 * @throws AuthenticationException
	 *             If the session user credentials were lost for any reason
	 * @throws AuthorizationException
	 *             If access to the requested action was denied
	 * @throws JMXException
	 *             If there were any problems obtaining the MBean attributes
	 */
	public AttributeList getMBeanAttributes(ObjectName name, String... attributeNames) throws AuthenticationException,
			AuthorizationException, JMXException {
		// MBeanServerConnection.getAttributes omits attributes it could not read instead of
		// failing, so the result may hold fewer entries than were requested.
		AttributeList attributeList = null;
		try {
			attributeList = getMBeanServerConnection().getAttributes(name, attributeNames);
		} catch (Exception e) {
			throwJMXException(e);
		}
		return attributeList;
	}

	/**
	 * Retrieves the MBean info associated with the specified MBean object name.
	 * 
	 * @param objName
	 *            The MBean object name to use in querying the MBean info
	 * @return The MBean info instance associated with the named MBean
	 * @throws JMXException
	 *             for all JMX-related exceptions
	 */
	@Override
	public MBeanInfo getMBeanInfo(ObjectName objName) throws JMXException {
		try {
			return getMBeanServerConnection().getMBeanInfo(objName);
		} catch (InstanceNotFoundException e) {
			throw new JMXException("MBean instance not found", e);
		} catch (IntrospectionException e) {
			throw new JMXException("Introspection Exception", e);
		} catch (ReflectionException e) {
			throw new JMXException("Reflection Exception", e);
		} catch (IOException e) {
			throw new JMXException("IO Exception", e);
		}
	}

	/**
	 * Retrieves the MBean info associated with the named agent MBean.
	 * 
	 * @param mbeanName
	 *            The canonical MB name for which to get the MBean info.
	 * @return The MBean info instance associated with the named MBean
	 * @throws JMXException
	 *             for all JMX-related exceptions
	 */
	@Override
	public MBeanInfo getMBeanInfo(String mbeanName) throws JMXException {
		ObjectName objName = JmxUtil.createObjectName(mbeanName);
		return getMBeanInfo(objName);
	}

	/**
	 * Retrieves the a dynamic proxy of the associated plug-in MBean interface.
	 * 
	 * @param <T>
	 *            The MBean interface that defines the management methods that are available for user access.
	 * @param pluginMBeanInterface
	 *            The Class instance associated with the desired plug-in MBean interface
	 * @param pluginId
	 *            The ID of the plug-in that is associated with the desired plug-in MBean
	 * @param pluginVersion
	 *            The version of the plug-in that is associated with the desired plug-in MBean
	 * @param instanceNumber
	 *            The plug-in instance number that is associated with the desired plug-in MBean
	 * @return The dynamic proxy instance for the indicated plug-in
	 */
	public <T extends AgentPluginMBean> T getPluginProxy(Class<T> pluginMBeanInterface, String pluginId,
			String pluginVersion, int instanceNumber) throws JMXException {
		// Calls made through the proxy go directly to the MBeanServerConnection, so they skip
		// throwJMXException and attribute-name normalisation. Checked exceptions the interface
		// does not declare reach the caller wrapped by the proxy.
		return JMX.newMBeanProxy(getMBeanServerConnection(),
				JmxUtil.getPluginObjectName(pluginId, pluginVersion, instanceNumber), pluginMBeanInterface);
	}

	@Override
	public String getProtocol() {
		return agentURL.getProtocol();
	}

	/**
	 * Retrieves the a dynamic proxy of the associated service MBean interface.
	 * 
	 * @param <T>
	 *            The MBean interface that defines the management methods that are available for user access.
	 * @param serviceMBeanInterface
	 *            The Class instance associated with the desired service MBean interface
	 * @param serviceId
	 *            The ID of the service that is associated with the desired service MBean
	 * @return The dynamic proxy instance for the indicated service
	 */
	public <T extends AgentServiceMBean> T getServiceProxy(Class<T> serviceMBeanInterface, String serviceId)
			throws JMXException {
		// As with plug-in proxies, proxy calls bypass the exception mapping and attribute-name
		// normalisation of this class.
		return JMX.newMBeanProxy(getMBeanServerConnection(), JmxUtil.getServiceObjectName(serviceId),
				serviceMBeanInterface);
	}

	/**
	 * Retrieves the current agent session ID that is associated with this connection.
	 * 
	 * @return The current session ID, or <code>null</code> if not connected
	 */
	@Override
	public String getSessionID() {
		// Null whenever no connection is live, and that null is then passed as the session
		// argument by the SecurityService calls below.
		return isConnected() ? _jmxConnection.getServerSessionId() : null;
	}

	/**
	 * Retrieves the list of security module names that are available in the current session.
	 * 
	 * @return The list of security module names
	 * @throws AuthenticationException
	 *             If the session user credentials were lost for any reason
	 * @throws LoginModuleNotFoundException
	 *             If a configured server login module could not be found
	 * @throws AuthorizationException
	 *             If access to the requested action was denied
	 * @throws JMXException
	 *             If an unexpected error occurred
	 */
	@Override
	public String[] getSessionSecurityModules() throws AuthenticationException, LoginModuleNotFoundException,
			AuthorizationException, JMXException {
		String[] moduleNames = (String[]) invokeAgentServiceMethod("SecurityService",
				"getSessionSecurityModules", new Object[] { getSessionID() }, new String[] { String.class.getName() });
		return moduleNames;
	}

	@Override
	public long getTimeCreated() {
		return getConnectionInfo().getTimeCreated();
	}

	@Override
	public String getUsername() {
		return isConnected() ? _jmxConnection.getCurrentUsername() : null;
	}

	/**
	 * Retrieves whether the session has access to this resource URL with the requested permission.
	 * 
	 * @param resourceURL
	 *            The URL to the resource for the ACL
	 * @param permission
	 *            The permission requested on access to this resource
	 * @return Whether the session user has access to the resource with the requested permission
	 * @throws AuthenticationException
	 *             If the session user credentials were lost for any reason
	 * @throws LoginModuleNotFoundException
	 *             If a configured server login module could not be found
	 * @throws AuthorizationException
	 *             If access to the requested action was denied
	 * @throws JMXException
	 *             If an unexpected error occurred
	 */
	@Override
	public boolean hasAccess(String resourceURL, String permission) throws AuthenticationException,
			LoginModuleNotFoundException, AuthorizationException, JMXException {
		boolean hasAccess = false;
		try {
			// The session ID is sent first, so access is checked for this connection's server
			// session. The Boolean result is unboxed.
			hasAccess = (Boolean) getMBeanServerConnection().invoke(
					JmxUtil.getServiceObjectName("SecurityService"), "hasAccess",
					new Object[] { getSessionID(), resourceURL, permission },
					new String[] { String.class.getName(), String.class.getName(), String.class.getName() });
		} catch (Exception e) {
			// Always throws, so hasAccess stays false only in the sense that no value is returned
			// on failure.
			throwJMXException(e);
		}
		return hasAccess;
	}

	/**
	 * Invokes a specified management operation of the connected plug-in.
	 * 
	 * @param pluginId
	 *            The plug-in id for which to invoke the management operation.
	 * @param pluginVersion
	 *            The plug-in version for which to invoke the management operation.
	 * @param instanceNumber
	 *            The plug-in instance number for which to invoke the management operation.
	 * @param methodName
	 *            The management operation to invoke
	 * @param paramValues
	 *            The array of parameters required by the operation
	 * @param paramTypes
	 *            The array of parameter types that matches the array of parameter values
	 * @return The returned object of the operation, if the operation has a return value
	 * @throws AuthenticationException
	 *             If the session user credentials were lost for any reason
	 * @throws AuthorizationException
	 *             If access to the requested action was denied
	 * @throws LoginModuleNotFoundException
	 *             If a configured server login module could not be found
	 * @throws JMXException
	 *             If an unexpected error occurred
	 */
	@Override
	public Object invokeAgentPluginMethod(String pluginId, String pluginVersion, int instanceNumber,
			String methodName, Object[] paramValues, String[] paramTypes) throws AuthenticationException,
			AuthorizationException, LoginModuleNotFoundException, JMXException {
		ObjectName objName = JmxUtil.getPluginObjectName(pluginId, pluginVersion, instanceNumber);
		return invokeMBeanOperation(objName, methodName, paramValues, paramTypes);
	}

	/**
	 * Invokes a specified management operation of the connected plug-in which is identified by the plug-in
	 * Mbean name.
	 * 
	 * @param mbeanName
	 *            The name of the Mbean that is associated with the plug-in to invoke management operation.
	 * @param methodName
	 *            The management operation to invoke
	 * @param paramValues
	 *            The array of parameters required by the operation
	 * @param paramTypes
	 *            The array of parameter types that matches the array of parameter values
	 * @return The returned object of the operation, if the operation has a return value
	 * @throws AuthenticationException
	 *             If the session user credentials were lost for any reason
	 * @throws AuthorizationException
	 *             If access to the requested action was denied
	 * @throws LoginModuleNotFoundException
	 *             If a configured server login module could not be found
	 * @throws JMXException
	 *             If an unexpected error occurred
	 */
	@Override
	public Object invokeAgentPluginMethod(String mbeanName, String methodName, Object[] paramValues,
			String[] paramTypes) throws AuthenticationException, AuthorizationException, LoginModuleNotFoundException,
			JMXException {
		ObjectName objName = JmxUtil.createObjectName(mbeanName);
		return invokeMBeanOperation(objName, methodName, paramValues, paramTypes);
	}

	@Override
	public Object invokeAgentServiceMethod(String serviceId, String methodName, Object[] paramValues,
			String[] paramTypes) throws AuthenticationException, AuthorizationException, LoginModuleNotFoundException,
			JMXException {
		ObjectName objName = JmxUtil.getServiceObjectName(serviceId);
		return invokeMBeanOperation(objName, methodName, paramValues, paramTypes);
	}

	/**
	 * Invokes an operation on an MBean wrapped by the MBeanServer. Such an operation is always synchronous. Any
	 * registered NotificationListener objects will be called.
	 * 
	 * @param objName
	 *            The object name of the MBean on which the method will be invoked
	 * @param operationName
	 *            The operation being invoked
	 * @param paramValues
	 *            The parameter values for the operation being invoked
	 * @param paramTypes
	 *            The signature of the operation, as a String[] containing the Java class names of the
	 *            argument types
	 * @return The object that is returned by the operation
	 * @throws AuthenticationException
	 *             If the session user credentials were lost for any reason
	 * @throws AuthorizationException
	 *             If access to the requested action was denied
	 * @throws LoginModuleNotFoundException
	 *             If a configured server login module could not be found
	 * @throws JMXException
	 *             If an unexpected error occurred
	 */
	@Override
	public Object invokeMBeanOperation(ObjectName objName, String operationName, Object[] paramValues,
			String[] paramTypes) throws AuthenticationException, AuthorizationException, LoginModuleNotFoundException,
			JMXException {
		return doInvokeMBeanOperation(objName, operationName, paramValues, paramTypes);
	}

	/**
	 * Invokes an operation on an MBean wrapped by the MBeanServer. Such an operation is always synchronous. Any
	 * registered NotificationListener objects will be called.
	 * 
	 * @param mbeanName
	 *            The name of the MBean on which the method will be invoked
	 * @param operationName
	 *            The operation being invoked
	 * @param paramValues
	 *            The parameter values for the operation being invoked
	 * @param paramTypes
	 *            The signature of the operation, as a String[] containing the Java class names of the
	 *            argument types
	 * @return The object that is returned by the operation
	 * @throws AuthenticationException
	 *             If the session user credentials were lost for any reason
	 * @throws LoginModuleNotFoundException
	 *             If a configured server login module could not be found
	 * @throws AuthorizationException
	 *             If access to the requested action was denied
	 * @throws JMXException
	 *             If an unexpected error occurred
	 */
	@Override
	public Object invokeMBeanOperation(String mbeanName, String operationName, Object[] paramValues, String[] paramTypes)
			throws AuthenticationException, LoginModuleNotFoundException, AuthorizationException, JMXException {
		return invokeMBeanOperation(JmxUtil.createObjectName(mbeanName), operationName, paramValues, paramTypes);
	}

	/**
	 * Returns whether the specified Mbean Object Name represents an Mbean that belongs to an agent plug-in.
	 * 
	 * @param name
	 *            The canonical Mbean name from which to establish whether it is a plug-in Mbean
	 * @return <code>true</code> if the object name represents an agent plug-in; <code>false</code> otherwise
	 */
	public boolean isAgentPlugin(ObjectName name) {
		// Checks only the domain part of the name; key properties are not examined.
		return name.getDomain().equals("AgentPlugin");
	}

	/**
	 * Returns whether the specified plug-in instance is installed on the agent.
	 * 
	 * @param pluginId
	 *            The plug-in id for which to check information.
	 * @param pluginVersion
	 *            The plug-in version for which to check information.
	 * @param instanceNumber
	 *            The plug-in instance number for which to check information.
	 * @return <code>true</code> if the plug-in instance is installed on the agent; <code>false</code> otherwise
	 * @throws AuthenticationException
	 *             If the session user credentials were lost for any reason
	 * @throws AuthorizationException
	 *             If access to the requested action was denied
	 * @throws JMXException
	 *             If an unexpected error occurred
	 */
	@Override
	public boolean isAgentPluginAvailable(String pluginId, String pluginVersion, int instanceNumber)
			throws AuthenticationException, AuthorizationException, JMXException {
		String mbeanName = AgentClientUtil.getPluginMBeanName(pluginId, pluginVersion, instanceNumber);
		return isMBeanAvailable(mbeanName);
	}

	/**
	 * Returns whether the specified plug-in instance is installed and loaded on the agent.
	 * 
	 * @param mbeanName
	 *            The name of the plug-in Mbean that represents the plug-in instance for which to check status.
	 * @return <code>true</code> if the plug-in instance is installed and loaded on the agent;
	 *         <code>false</code> otherwise
	 * @throws AuthenticationException
	 *             If the session user credentials were lost for any reason
	 * @throws LoginModuleNotFoundException
	 *             If a configured server login module could not be found
	 * @throws AuthorizationException
	 *             If access to the requested action was denied
	 * @throws JMXException
	 *             If an unexpected error occurred
	 */
	public boolean isAgentPluginLoaded(String mbeanName) throws AuthenticationException, LoginModuleNotFoundException,
			AuthorizationException, JMXException {
		if (isMBeanAvailable(mbeanName)) {
			// Reads the "loaded" property only after the MBean is known to exist, so a missing
			// plug-in gives false instead of an exception. The value is unboxed, so the attribute
			// must be a Boolean.
			Boolean pluginLoaded = (Boolean) getAgentPluginProperty(mbeanName, "loaded");
			// The Boolean is unboxed, so a null "loaded" value would fail here rather than count
			// as false.
			if (pluginLoaded)
				return true;
		}
		return false;
	}

	/**
	 * Returns whether the specified plug-in instance is installed and loaded on the agent.
	 * 
	 * @param pluginId
	 *            The plug-in id for which to check information.
	 * @param pluginVersion
	 *            The plug-in version for which to check information.
	 * @param instanceNumber
	 *            The plug-in instance number for which to check information.
	 * @return <code>true</code> if the plug-in instance is installed and loaded on the agent;
	 *         <code>false</code> otherwise
	 * @throws AuthenticationException
	 *             If the session user credentials were lost for any reason
	 * @throws LoginModuleNotFoundException
	 *             If a configured server login module could not be found
	 * @throws AuthorizationException
	 *             If access to the requested action was denied
	 * @throws JMXException
	 *             If an unexpected error occurred
	 */
	@Override
	public boolean isAgentPluginLoaded(String pluginId, String pluginVersion, int instanceNumber)
			throws AuthenticationException, LoginModuleNotFoundException, AuthorizationException, JMXException {
		String mbeanName = AgentClientUtil.getPluginMBeanName(pluginId, pluginVersion, instanceNumber);
		return isAgentPluginLoaded(mbeanName);
	}

	/**
	 * Returns whether the specified plug-in instance contains a management operation with the specified method
	 * name.
	 * 
	 * @param pluginId
	 *            The plug-in id for which to check information.
	 * @param pluginVersion
	 *            The plug-in version for which to check information.
	 * @param instanceNumber
	 *            The plug-in instance number for which to check information.
	 * @param method
	 *            The name of the management operation to check in the plug-in instance
	 * @return <code>true</code> if the plug-in instance contains a management operation with the specified
	 *         method name; <code>false</code> otherwise.
	 * @throws AuthenticationException
	 *             If the session user credentials were lost for any reason
	 * @throws AuthorizationException
	 *             If access to the requested action was denied
	 * @throws JMXException
	 *             If an unexpected error occurred
	 */
	@Override
	public boolean isAgentPluginMethodAvailable(String pluginId, String pluginVersion, int instanceNumber, String method)
			throws AuthenticationException, AuthorizationException, JMXException {
		String mbeanName = AgentClientUtil.getPluginMBeanName(pluginId, pluginVersion, instanceNumber);
		return isMBeanMethodAvailable(mbeanName, method);
	}

	/**
	 * Returns whether the specified Mbean Object Name represents an Mbean that belongs to an agent service.
	 * 
	 * @param name
	 *            The canonical Mbean name from which to establish whether it is a service Mbean
	 * @return <code>true</code> if the object name represents an agent service; <code>false</code> otherwise
	 */
	public boolean isAgentService(ObjectName name) {
		return name.getDomain().equals("AgentService");
	}

	/**
	 * Returns whether the specified service identifier is registered with the agent.
	 * 
	 * @param serviceId
	 *            The identifier for the service to check for availability
	 * @return <code>true</code> if the service is available; <code>false</code> otherwise
	 * @throws JMXException
	 *             If an unexpected error occurred
	 */
	@Override
	public boolean isAgentServiceAvailable(String serviceId) throws JMXException {
		String mbeanName = AgentClientUtil.getServiceMBeanName(serviceId);
		return isMBeanAvailable(mbeanName);
	}

	/**
	 * Returns whether the specified service defines the specified method.
	 * 
	 * @param serviceId
	 *            The identifier for the service to check for the operation
	 * @param method
	 *            The name of the operation to check the service for
	 * @return <code>true</code> if the service provides the operation specified; <code>false</code> otherwise
	 * @throws AuthenticationException
	 *             If the session user credentials were lost for any reason
	 * @throws AuthorizationException
	 *             If access to the requested action was denied
	 * @throws JMXException
	 *             If an unexpected error occurred
	 */
	@Override
	public boolean isAgentServiceMethodAvailable(String serviceId, String method) throws AuthenticationException,
			AuthorizationException, JMXException {
		String mbeanName = AgentClientUtil.getServiceMBeanName(serviceId);
		return isMBeanMethodAvailable(mbeanName, method);
	}

	/**
	 * Returns whether the specified service is installed and started on the agent.
	 * 
	 * @param serviceId
	 *            The identifier for the service to check for availability
	 * @return <code>true</code> if the service is installed and started on the agent; <code>false</code>
	 *         otherwise
	 * @throws AuthenticationException
	 *             If the session user credentials were lost for any reason
	 * @throws LoginModuleNotFoundException
	 *             If a configured server login module could not be found
	 * @throws AuthorizationException
	 *             If access to the requested action was denied
	 * @throws JMXException
	 *             If an unexpected error occurred
	 */
	@Override
	public boolean isAgentServiceStarted(String serviceId) throws AuthenticationException,
			LoginModuleNotFoundException, AuthorizationException, JMXException {
		String mbeanName = AgentClientUtil.getServiceMBeanName(serviceId);
		if (isMBeanAvailable(mbeanName)) {
			// The service MBean must exist before "started" is read; the property value must be a
			// Boolean, since it is unboxed.
			return (Boolean) getAgentServiceProperty(serviceId, "started");
		} else {
			return false;
		}
	}

	/**
	 * Returns whether this connection is currently connected to an agent.
	 * 
	 * @return <code>true</code> if this instance is connected to the agent; <code>false</code> otherwise
	 */
	@Override
	public boolean isConnected() {
		// False both before the first connect and after the underlying JMX connection has closed.
		return _jmxConnection != null && _jmxConnection.isConnected();
	}

	/**
	 * Returns whether the specified Mbean Object Name represents an Mbean that belongs to an agent managed
	 * object.
	 * 
	 * @param name
	 *            The canonical Mbean name from which to establish whether it is a managed object Mbean
	 * @return <code>true</code> if the object name represents a managed object; <code>false</code> otherwise
	 */
	public boolean isManagedObject(ObjectName name) {
		return name.getDomain().equals("ManagedObject");
	}

	/**
	 * Returns whether this connection requires a secure connection password.
	 * 
	 * @return <code>true</code> if this connection is marked as secure;<code>false</code> otherwise
	 */
	@Override
	public boolean isSecureConnection() {
		return getConnectionInfo().isRequireSecureConnectionPassword();
	}

	@Override
	public boolean isTimedOut() {
		// Always false; setTimedOut has no effect on it.
		return false;
	}

	/**
	 * Authorization key and signature based authentication is not supported by the server.
	 * 
	 * @param authorizationKey
	 *            The client certificate's public key encoded in BASE64
	 * @param signature
	 *            A signed string using the client certificate's private key
	 * @throws UnsupportedOperationException
	 *             always
	 */
	@Override
	@Deprecated
	public void login(char[] authorizationKey, char[] signature) throws AuthenticationException,
			LoginModuleNotFoundException, AuthorizationException, JMXException {
		throw new UnsupportedOperationException(
				"The server does not currently support authorization key and signature based authentication");
	}

	/**
	 * Performs a login operation using the specified credentials map. This map includes the following mappings:
	 * 
	 * <table>
	 * <tr>
	 * <td><b>Map Key</b></td>
	 * <td><b>Value Type</b></td>
	 * <td><b>Description</b></td>
	 * </tr>
	 * <tr>
	 * <td>username</td>
	 * <td>String</td>
	 * <td>The username to log into the agent with</td>
	 * </tr>
	 * <tr>
	 * <td>password</td>
	 * <td>char array</td>
	 * <td>The password to log into the agent with</td>
	 * </tr>
	 * <tr>
	 * <td>authorizationkey</td>
	 * <td>char array</td>
	 * <td>The client certificate's public key encoded in BASE64</td>
	 * </tr>
	 * <tr>
	 * <td>signature</td>
	 * <td>char array</td>
	 * <td>A signed string using the client certificate's private key</td>
	 * </tr>
	 * </table>
	 * 
	 * @param credentialMap
	 *            The credentials to use for logging into the agent.
	 * @throws AuthenticationException
	 *             If the credentials were rejected
	 * @throws AuthorizationException
	 *             If access was denied to the user
	 * @throws LoginModuleNotFoundException
	 *             If a server login module could not be found
	 * @throws JMXException
	 *             If some unexpected, non-authentication failure occurred
	 */
	@Override
	public void login(Map<String, Object> credentialMap) throws AuthenticationException, LoginModuleNotFoundException,
			AuthorizationException, JMXException {

		// A null map logs in anonymously with a null password. This differs from connect(Map),
		// which passes an empty array.
		if (credentialMap == null) {
			login("anonymous", null);
			return;
		}

		// The casts here are stricter than in connect(Map): username must be a String and password
		// a char array, or ClassCastException is thrown.
		String username = (String) credentialMap.get("username");
		char[] password = (char[]) credentialMap.get("password");
		char[] authorizationKey = (char[]) credentialMap.get("authorizationkey");
		char[] signature = (char[]) credentialMap.get("signature");

		if (username != null) { // username & password authentication
			login(username, password);
		} else if (authorizationKey != null) { // certificate authentication
			// This path always ends in UnsupportedOperationException, because the two-argument
			// login never accepts key and signature credentials.
			login(authorizationKey, signature);
		} else { // no username and no authorization key -> anonymous login
			login("anonymous", null);
		}
	}

	/**
	 * Performs a login operation using the specified username and password credentials.
	 * 
	 * @param username
	 *            The username to login as
	 * @param password
	 *            The password for this account
	 * @throws AuthenticationException
	 *             If the credentials were rejected
	 * @throws AuthorizationException
	 *             If access was denied to the user
	 * @throws LoginModuleNotFoundException
	 *             If a server login module could not be found
	 * @throws JMXException
	 *             If some unexpected, non-authentication failure occurred
	 */
	@Override
	public void login(String username, char[] password) throws AuthenticationException, LoginModuleNotFoundException,
			AuthorizationException, JMXException {
		// Logs in on the already existing JMX connection, so connect must have run first.
		try {
			_jmxConnection.login(JmxAgentConnection.createCredentials(getConnectionInfo(), username, password));
		} catch (RuntimeMBeanException e) {
			// Only a SecurityException inside the MBean becomes an authentication failure; any
			// other runtime failure from the MBean is rethrown unchanged.
			if (e.getTargetException() instanceof SecurityException) {
				throw new AuthenticationException(e.getTargetException().getMessage());
			}
			throw e;
		}
	}

	/**
	 * Ends the current session of an agent that has logged in with the <code>Server-Managed</code> session
	 * setting.
	 */
	@Override
	public void logout() {
		// Logging out of a connection that is not live does nothing.
		if (!isConnected())
			return;
		_jmxConnection.logout();
	}

	/**
	 * Returns a set of ObjectNames for the MBeans selected by the given object name pattern. The query expression
	 * is not applied.
	 * 
	 * @param objNamePattern
	 *            The object name pattern identifying the MBeans to be retrieved.
	 * @param query
	 *            Ignored.
	 * @return A set containing a copy of the selected MBean ObjectNames, or an empty set if no MBean was
	 *         selected.
	 * @throws JMXException
	 *             If an I/O error occurred
	 */
	@Override
	public Set<ObjectName> queryMBeans(ObjectName objNamePattern, QueryExp query) throws JMXException {
		try {
			// The query argument goes to queryNames along with the pattern.
			return getMBeanServerConnection().queryNames(objNamePattern, query);
		} catch (IOException e) {
			throw new JMXException("IO Exception", e);
		}
	}

	/**
	 * Returns a set of ObjectNames for the MBeans selected by the given object name pattern. The query expression
	 * is not applied.
	 * 
	 * @param mbeanNamePattern
	 *            The string representation of the object name pattern identifying the MBeans to be retrieved.
	 * @param query
	 *            Ignored.
	 * @return A set containing a copy of the selected MBean ObjectNames, or an empty set if no MBean was
	 *         selected.
	 * @throws JMXException
	 *             If an I/O error occurred
	 */
	@Override
	public Set<ObjectName> queryMBeans(String mbeanNamePattern, QueryExp query) throws JMXException {
		return queryMBeans(JmxUtil.createObjectName(mbeanNamePattern), query);
	}

	/**
	 * Reloads the list of access control lists (ACL's) that are currently managing the visibility of MBeans to
	 * the client.
	 * 
	 * @throws AuthenticationException
	 *             If the session user credentials were lost for any reason
	 * @throws LoginModuleNotFoundException
	 *             If a configured server login module could not be found
	 * @throws AuthorizationException
	 *             If access to the requested action was denied
	 * @throws JMXException
	 *             If an unexpected error occurred
	 * @deprecated
	 */
	@Override
	@Deprecated
	public void reloadACLCache() throws AuthenticationException, LoginModuleNotFoundException, AuthorizationException,
			JMXException {
		invokeAgentServiceMethod("SecurityService", "reloadACLCache", new Object[] { getSessionID() },
				new String[] { String.class.getName() });
	}

	/**
	 * Removes the connection listener that will no longer receive callbacks when the connection's state changes.
	 * 
	 * @param listener
	 *            The ConnectionListener instance to be removed from this connection
	 */
	@Override
	public void removeConnectionListener(ConnectionListener listener) {
		if (connectionListenerHook != null) {
			// Removal failures are swallowed, so removing an unknown listener is silent.
			try {
				AgentConnectionListenerImpl connectionListenerHookImpl = (AgentConnectionListenerImpl) connectionListenerHook;
				connectionListenerHookImpl.removeConnectionListener(listener);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Retrieves the username from the authenticated security session that associated with this connection.
	 * 
	 * @return The username from the security session
	 * @throws AuthenticationException
	 *             If the session user credentials were lost for any reason
	 * @throws LoginModuleNotFoundException
	 *             If a configured server login module could not be found
	 * @throws AuthorizationException
	 *             If access to the requested action was denied
	 * @throws JMXException
	 *             If an unexpected error occurred
	 */
	public String retrieveUsername() throws AuthenticationException, LoginModuleNotFoundException,
			AuthorizationException, JMXException {
		return (String) invokeAgentServiceMethod("SecurityService", "getUsername",
				new Object[] { getSessionID() }, new String[] { String.class.getName() });
	}

	@Override
	public void setAgentPluginProperty(String pluginId, String pluginVersion, int instanceNumber, String propertyName,
			Object propertyValue) throws AuthenticationException, LoginModuleNotFoundException, AuthorizationException,
			JMXException {
		ObjectName objName = JmxUtil.getPluginObjectName(pluginId, pluginVersion, instanceNumber);
		setMBeanAttribute(objName, propertyName, propertyValue);
	}

	/**
	 * Sets the value of a service property <b>remotely</b>.
	 * 
	 * @param serviceId
	 *            The identifier for the service whose property to set
	 * @param propertyName
	 *            The name of the property whose value to set
	 * @param propertyValue
	 *            The property value to set
	 * @throws AuthenticationException
	 *             If the session user credentials were lost for any reason
	 * @throws LoginModuleNotFoundException
	 *             If a configured server login module could not be found
	 * @throws AuthorizationException
	 *             If access to the requested action was denied
	 * @throws JMXException
	 *             If an unexpected error occurred
	 */
	@Override
	public void setAgentServiceProperty(String serviceId, String propertyName, Object propertyValue)
			throws AuthenticationException, LoginModuleNotFoundException, AuthorizationException, JMXException {
		ObjectName objName = JmxUtil.getServiceObjectName(serviceId);
		setMBeanAttribute(objName, propertyName, propertyValue);
	}

	/**
	 * Does nothing.
	 * 
	 * @deprecated Without replacement
	 */
	@Override
	@Deprecated
	public void setCipherProviderClass(String cipherProviderClass) {
		// Nothing to do here. Defined to satisfy implementation of interface method.
	}

	@Override
	public void setClientConnectionTimeout(long clientConnectionTimeout) {
		getConnectionInfo().setClientConnectionTimeout(clientConnectionTimeout);
	}

	/**
	 * Does nothing; the connected state follows the state of the underlying JMX connection.
	 * 
	 * @param connected
	 *            Ignored
	 * @deprecated The connection is set to its connected state automatically.
	 */
	@Override
	@Deprecated
	public synchronized void setConnected(boolean connected) {
		// Nothing to do here. Defined to satisfy implementation of interface method.
	}

	/**
	 * The value is discarded; getEncryptionAlgorithm keeps returning what ConnectionInfo holds.
	 */
	@Override
	public void setEncryptionAlgorithm(String encryptionAlgorithm) {
		// Nothing to do here. Defined to satisfy implementation of interface method.
	}

	/**
	 * Sets the value of an MBean attribute <b>remotely</b>
	 * 
	 * @param objName
	 *            The object name of the MBean whose attribute to set
	 * @param attributeName
	 *            The name of the attribute whose value to set
	 * @param attributeValue
	 *            The attribute value to set
	 * @throws AuthenticationException
	 *             If the session user credentials were lost for any reason
	 * @throws LoginModuleNotFoundException
	 *             If a configured server login module could not be found
	 * @throws AuthorizationException
	 *             If access to the requested action was denied
	 * @throws JMXException
	 *             If an unexpected error occurred
	 */
	@Override
	public void setMBeanAttribute(ObjectName objName, String attributeName, Object attributeValue)
			throws AuthenticationException, LoginModuleNotFoundException, AuthorizationException, JMXException {
		doSetMBeanAttribute(objName, attributeName, attributeValue);
	}

	/**
	 * Sets the value of an MBean attribute <b>remotely</b>
	 * 
	 * @param mbeanName
	 *            The canonical MBean name of the Mbean containing the attribute to set
	 * @param attributeName
	 *            The name of the attribute whose value to set
	 * @param attributeValue
	 *            The attribute value to set
	 * @throws AuthenticationException
	 *             If the session user credentials were lost for any reason
	 * @throws LoginModuleNotFoundException
	 *             If a configured server login module could not be found
	 * @throws AuthorizationException
	 *             If access to the requested action was denied
	 * @throws JMXException
	 *             If an unexpected error occurred
	 */
	@Override
	public void setMBeanAttribute(String mbeanName, String attributeName, Object attributeValue)
			throws AuthenticationException, LoginModuleNotFoundException, AuthorizationException, JMXException {
		ObjectName objName = JmxUtil.createObjectName(mbeanName);
		setMBeanAttribute(objName, attributeName, attributeValue);
	}

	/**
	 * Does nothing.
	 * 
	 * @param secureConnection
	 *            Ignored
	 * @deprecated Without replacement.
	 */
	@Override
	@Deprecated
	public void setSecureConnection(boolean secureConnection) {
		// Nothing to do here. Defined to satisfy implementation of interface method.
	}

	@Override
	public void setTimedOut(boolean timedOut) {
	}

	/**
	 * Makes the same fetch as getAgentInfo(false) but does not store the result in ConnectionInfo.
	 */
	protected synchronized AgentInfo createAgentInfo() throws AuthenticationException, LoginModuleNotFoundException,
			AuthorizationException, JMXException {
		return (AgentInfo) getAgentServiceProperty("Agent", "agentInfo");
	}

	protected Object doGetMBeanAttribute(ObjectName objName, String attributeName) throws AuthenticationException,
			LoginModuleNotFoundException, AuthorizationException, JMXException {
		// the attribute may be the ModelMbeanInfo attribute or the Mbean attribute
		Object attributeVal = null;
		// Normalisation runs outside the try, so a failure to read the MBeanInfo escapes as that
		// call's own JMXException rather than going through throwJMXException.
		String normalizedAttributeName = normalizeAttributeName(objName, attributeName);
		try {
			attributeVal = getMBeanServerConnection().getAttribute(objName, normalizedAttributeName);
		} catch (Exception e) {
			throwJMXException(e);
		}
		return attributeVal;
	}

	protected Object doInvokeMBeanOperation(ObjectName objName, String operationName, Object[] paramValues,
			String[] paramTypes) throws AuthenticationException, AuthorizationException, LoginModuleNotFoundException,
			JMXException {
		try {
			// Any Throwable, including Errors, is routed through throwJMXException, which maps it
			// to one of the declared exception types.
			return getMBeanServerConnection().invoke(objName, operationName, paramValues, paramTypes);
		} catch (Throwable t) {
			throwJMXException(t);
		}
		// This return exists only for the method's return type: throwJMXException never returns
		// normally, so a failed invoke never yields null from here.
		return null;
	}

	protected void doSetMBeanAttribute(ObjectName objName, String attributeName, Object attributeValue)
			throws AuthenticationException, LoginModuleNotFoundException, AuthorizationException, JMXException {
		// Fails with IllegalStateException before any remote call if connect was never called.
		MBeanServerConnection mbeanServerConn = getMBeanServerConnection();
		// the attribute may be the ModelMbeanInfo attribute or the Mbean attribute
		String normalizedAttributeName = normalizeAttributeName(objName, attributeName);
		Attribute attribute = new Attribute(normalizedAttributeName, attributeValue);
		try {
			mbeanServerConn.setAttribute(objName, attribute);
		} catch (Throwable t) {
			throwJMXException(t);
		}
	}

	protected ConnectionInfo getConnectionInfo() {
		return _agentConnectionInfo;
	}

	/**
	 * Returns whether the specified Mbean is available.
	 * 
	 * @param mbeanName
	 *            The name of the Mbean from which to check for existence
	 * @return <code>true</code> if the specified Mbean is available; <code>false</code> otherwise
	 */
	protected boolean isMBeanAvailable(String mbeanName) throws JMXException {
		// Reports false rather than throwing when not connected, so availability checks are safe
		// to call before connect.
		if (!isConnected())
			return false;

		ObjectName objNamePattern = JmxUtil.createObjectName(mbeanName);

		// use low-level call
		MBeanServerConnection mbeanServerConn = getMBeanServerConnection();
		try {
			// mbeanName is parsed as an ObjectName and may be a pattern; any single match counts
			// as available.
			Set<ObjectName> names = mbeanServerConn.queryNames(objNamePattern, null);
			if (names != null && !names.isEmpty()) {
				return true;
			} else {
				return false;
			}
		} catch (IOException e) {
			// The message text is fixed to "Connection lost" for every I/O failure, and the
			// IOException itself is not attached as the cause.
			throw new JMXException("Connection lost", e.getMessage());
		}
	}

	/**
	 * Indicates whether the specified MBean contains an existing operation given the specified method name.
	 * 
	 * @param mbeanName
	 *            The MBean name with which to check the existence of a method.
	 * @param method
	 *            The method for which to check the MBean operation list.
	 * @return <code>true</code> if the method is contained within the MBean's operation list; <code>false</code>
	 *         otherwise.
	 */
	protected boolean isMBeanMethodAvailable(String mbeanName, String method) throws JMXException {
		if (!isConnected())
			return false;
		ObjectName objName = JmxUtil.createObjectName(mbeanName);
		// use low-level call
		MBeanServerConnection connection = getMBeanServerConnection();
		try {
			// Matches on operation name only, so any overload with that name counts, whatever its
			// parameter types.
			MBeanInfo mbeanInfo = connection.getMBeanInfo(objName);
			MBeanOperationInfo[] operationInfos = mbeanInfo.getOperations();
			for (MBeanOperationInfo operationInfo : operationInfos) {
				if (method.equals(operationInfo.getName()))
					return true;
			}
		} catch (InstanceNotFoundException e) {
			// A missing MBean means the method is not available, rather than being an error.
			return false;
		} catch (IntrospectionException e) {
			throw new JMXException("Introspection Exception", e);
		} catch (ReflectionException e) {
			throw new JMXException("Reflection Exception", e);
		} catch (IOException e) {
			throw new JMXException("IO Exception", e);
		}
		return false;
	}

	/**
	 * Decided fresh on every call from the MBean's current MBeanInfo, so each attribute get or set
	 * through doGetMBeanAttribute or doSetMBeanAttribute costs one extra getMBeanInfo call, and a
	 * failure there surfaces as its JMXException before the real access runs.
	 */
	protected String normalizeAttributeName(ObjectName objName, String attributeName) throws JMXException {
		// standard MBeans use a capitalized first letter, model MBeans a lower-case one
		boolean isStandardMBean = true;
		MBeanInfo mbeanInfo = getMBeanInfo(objName);
		// Only ModelMBeanInfoSupport switches to the model form; every other MBeanInfo type,
		// including dynamic MBeans, gets the standard form. For example "started" is sent to a
		// standard MBean as "Started", while "Loaded" is sent to a model MBean as "loaded".
		if (mbeanInfo instanceof ModelMBeanInfoSupport) {
			isStandardMBean = false;
		}
		attributeName = isStandardMBean ? StringUtil.toUpper(attributeName, 0) : StringUtil.toLower(attributeName,
				0);
		return attributeName;
	}

	/**
	 * Sets up the connection listener hook of this server session agent connection, registering it with the
	 * agent's RMI service when the RMI protocol is used.
	 * 
	 * @throws AuthenticationException
	 * @throws AuthorizationException
	 * @throws LoginModuleNotFoundException
	 * @throws JMXException
	 *             If the RMI service is not available
	 */
	protected synchronized void setupConnectionListenerHook() throws AuthenticationException, AuthorizationException,
			LoginModuleNotFoundException, JMXException {
		// With no URL or no hook there is nothing to register, and the connection stays usable
		// without listener events.
		if (agentURL == null) {
			return;
		}

		String protocol = agentURL.getProtocol();
		if (connectionListenerHook == null)
			return;

		((AgentConnectionListenerImpl) connectionListenerHook).init(this);

		if (protocol.equals("rmi")) {
			// A missing RMIService fails the connect; both connect methods then disconnect the new
			// JMX connection so that isConnected() is false and a later connect starts over.
			if (!isAgentServiceAvailable("RMIService")) {
				throw new JMXException("Service is not started", "RMI Service not available. ");
			}
			// The hook object itself is sent as the argument, declared as AgentConnectionListener
			// so that the operation signature matches on the agent side.
			invokeAgentServiceMethod("RMIService", "addConnectionListener",
					new Object[] { connectionListenerHook }, new String[] { AgentConnectionListener.class.getName() });
		}
	}

	/**
	 * Expects exactly pluginId_pluginVersion_pluginInstance. For example "myplugin_1.0_3" gives
	 * ["myplugin", "1.0", "3"]. Because the split is on "_", a plugin ID that itself contains an
	 * underscore always fails the length check.
	 */
	protected String[] splitPluginObjectNameString(String objectNameString) throws AgentPluginException {
		if (objectNameString == null) {
			// MessageFormat renders a null argument as the text "null", so the message still names
			// the bad input.
			throw new AgentPluginException(MessageFormat.format(INVALID_PLUGIN_OBJECT_NAME_FORMAT_MSG, objectNameString));
		}
		String[] splitObjectName = objectNameString.split("_");
		if (splitObjectName.length != 3) {
			throw new AgentPluginException(MessageFormat.format(INVALID_PLUGIN_OBJECT_NAME_FORMAT_MSG, objectNameString));
		}
		if (!splitObjectName[0].matches("[\\w\\.\\-]+")) {
			throw new AgentPluginException(
					MessageFormat.format(INVALID_PLUGIN_OBJECT_NAME_FORMAT_MSG, objectNameString)
							+ "Plugin ID portion of name is invalid.  It must be of the form \"[\\w\\.\\-]+\"");
		}
		// The version pattern needs at least two characters: "1.0" and "12" match, while a bare
		// "1" or "1." followed by nothing is rejected.
		if (!splitObjectName[1].matches("\\d+[\\.\\d]+")) {
			throw new AgentPluginException(
					MessageFormat.format(INVALID_PLUGIN_OBJECT_NAME_FORMAT_MSG, objectNameString)
							+ "Version portion of name is invalid.  It must be of the form \"\\d+[\\.\\d]+\"");
		}
		// Only digits are accepted, so a signed instance such as "-1" is rejected, and the result
		// stays a String rather than a parsed number.
		if (!splitObjectName[2].matches("\\d+")) {
			throw new AgentPluginException(
					MessageFormat.format(INVALID_PLUGIN_OBJECT_NAME_FORMAT_MSG, objectNameString)
							+ "Instance portion of name is invalid.  It must be numeric.");
		}
		return splitObjectName;
	}

	private MBeanServerConnection getMBeanServerConnection() {
		// Only a never-connected instance is rejected; after disconnect the old JMX connection is
		// still returned, and calls made on it fail there.
		if (_jmxConnection == null) // if user has never called connect(...) before
			throw new IllegalStateException("Not connected");
		return _jmxConnection.getMBeanServerConnection();
	}
}
