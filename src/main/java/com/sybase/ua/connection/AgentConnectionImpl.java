/*
 * Acts as the client side of a JMX link to a remote agent. It opens an RMI JMX connector, creates
 * a session with the agent's SecurityService, and then reads and writes MBean attributes and
 * invokes MBean operations on the AgentService and AgentPlugin domains. Each checked read, write
 * or invoke validates the MBean name, asks hasAccess whether the session holds the read, write or
 * execute permission, and turns JMX failures into JMXException or the authentication exceptions.
 * connect fills in the shared fields connected, sessionID, username, jmxConn and agentInfo, the
 * query methods read them, and disconnect clears them. Calls on the MBean server go through
 * getMBeanServerConnection, which fails once setTimedOut(true) has been called, and features gated
 * on agent version 1.5.0 may open a short-lived anonymous connection to learn that version.
 */
package com.sybase.ua.connection;

import com.sybase.ua.AgentConnection;
import com.sybase.ua.AgentConnectionException;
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
import com.sybase.ua.migration.MalformatVersionException;
import com.sybase.ua.migration.Version;
import com.sybase.ua.plugin.AgentPluginException;
import com.sybase.ua.security.Pre30ResourceURL;
import com.sybase.ua.security.ResourceURL;
import com.sybase.ua.security.crypto.SecureObject;
import com.sybase.ua.services.security.tool.CipherTool;
import com.sybase.ua.util.AgentClientUtil;
import com.sybase.ua.util.ReflectionUtil;
import com.sybase.ua.util.VersionNumber;

import java.io.IOException;
import java.lang.reflect.UndeclaredThrowableException;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

import javax.management.Attribute;
import javax.management.AttributeNotFoundException;
import javax.management.InstanceNotFoundException;
import javax.management.IntrospectionException;
import javax.management.InvalidAttributeValueException;
import javax.management.MBeanAttributeInfo;
import javax.management.MBeanException;
import javax.management.MBeanInfo;
import javax.management.MBeanOperationInfo;
import javax.management.MBeanServerConnection;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;
import javax.management.QueryExp;
import javax.management.ReflectionException;
import javax.management.modelmbean.ModelMBeanInfoSupport;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Only setConnected, createAgentInfo, both createSession methods and setupConnectionListenerHook
 * lock on the instance, so concurrent connect, use and disconnect calls on one connection are not
 * serialized by this class.
 */
public class AgentConnectionImpl implements AgentConnection
{

	/**
	 * The logger category is the AgentConnection interface rather than this class, so messages
	 * from this class appear under that name.
	 */
	private static Log log = LogFactory.getLog(AgentConnection.class);

    /**
     * Address of the target agent, set once by a constructor. It is used to build the JMX service
     * URL, for the protocol check, and to open the temporary anonymous connections in handShake
     * and isServerVersionOlderThan.
     */
    private AgentURL agentURL;

    /**
     * While this is true, every connect overload returns at once; while it is false, disconnect
     * does nothing.
     */
    private boolean connected = false;
    
    /**
     * Session token returned by SecurityService.createSession and passed as the first argument of
     * every later SecurityService call. It stays null when the agent has no SecurityService,
     * because createSession returns before asking for one, and destroySession sets it back to
     * null.
     */
    private String sessionID;
    
    // Agent info from the remote agent server
    private AgentInfo agentInfo;

    /**
     * Holds the open connector from JMXConnectorFactory.connect. closeJMXConnector closes it and
     * sets it to null, after which getMBeanServerConnection reports Connection lost.
     */
    protected JMXConnector jmxConn;
    
    /**
     * Starts as the name given to connect and is replaced by SecurityService.getUsername after
     * createSession, login or logout. It is set to anonymous when the agent has no SecurityService
     * and cleared by destroySession.
     */
    private String username;
    
    // Time GMT diff between the local client and the remote server
    protected long serverTimeDiff;
    
    // Time when this connection is created
    protected long timeCreated;
    
    // Last activity time on the connection
    protected long lastActivityTime;

    /**
     * Service id of the RMI service MBean, used to read its Port attribute for AgentInfo and to
     * register the connection listener hook.
     */
    public static final String RMI_SERVICE_ID	= "RMIService";
    
    /**
     * Every constructor assigns an AgentConnectionListenerImpl here, and the listener methods cast
     * the field to that class before calling it.
     */
    private final AgentConnectionListener connectionListenerHook;

    /**
     * setConnectionCleanupHook stores this shutdown hook; disconnect removes it from the Runtime's
     * hooks and clears the field.
     */
    private ConnectionCleanupHook connectionCleanupHook = null;

    /**
     * Changed only through setTimedOut. While it is true, getMBeanServerConnection and the listing
     * methods throw a Connection timed out JMXException before any network use.
     */
    private boolean timedOut = false;
    
    /**
     * Set on each connect(Map) call from its secure.connection entry. When true, non-anonymous
     * passwords are wrapped in SecureObject and getClientEnv sends the algorithm and provider to
     * the agent.
     */
    private boolean secureConnection = false;

    /**
     * Default algorithm and provider for SecureObject encryption; handShake replaces both with the
     * values advertised by the agent's SecurityService before a secure connect.
     */
    private String encryptionAlgorithm = "DES";
    private String cipherProviderClass = "com.sun.crypto.provider.SunJCE";

    /**
     * Resources that hasAccess grants without asking the agent. Reading SecurityService.started
     * goes through getMBeanAttribute, and calling SecurityService.hasAccess goes through
     * invokeMBeanOperation, and both of these call hasAccess again. When the URL built for such a
     * call equals an entry here, the inner check returns true at once instead of recursing. The
     * session and login operations are listed with each parameter signature in use, such as the
     * char[] form [C and the SecureObject form.
     */
    private static final ResourceURL[] PRIMORDIAL_RESOURCES = new ResourceURL[] {
        ResourceURL.createServiceAttributeResourceURL("Agent", "started"),
        ResourceURL.createServiceAttributeResourceURL("Agent", "loaded"),
        ResourceURL.createServiceAttributeResourceURL("BootstrapService", "started"),
        ResourceURL.createServiceAttributeResourceURL("SecurityService", "started"),
        ResourceURL.createServiceAttributeResourceURL("SecurityService", "inited"),
        ResourceURL.createServiceOperationResourceURL("SecurityService", "hasAccess",
        	"java.lang.String,java.lang.String,java.lang.String"),
        ResourceURL.createServiceOperationResourceURL("SecurityService", "hasRole",
        	"java.lang.String,java.lang.String"),
        ResourceURL.createServiceOperationResourceURL("SecurityService", "createSession",
                "java.lang.String,[C,java.util.Map"),
        ResourceURL.createServiceOperationResourceURL("SecurityService", "createSession",
                "java.lang.String,com.sybase.ua.security.crypto.SecureObject,java.util.Map"),
        ResourceURL.createServiceOperationResourceURL("SecurityService", "createSession",
                "[C,[C,java.util.Map"),
        ResourceURL.createServiceOperationResourceURL("SecurityService", "login",
                "java.lang.String,java.lang.String,[C"),
        ResourceURL.createServiceOperationResourceURL("SecurityService", "login",
        		"java.lang.String,java.lang.String,com.sybase.ua.security.crypto.SecureObject"),
        ResourceURL.createServiceOperationResourceURL("SecurityService", "login",
                "java.lang.String,[C,[C"),
        ResourceURL.createServiceOperationResourceURL("SecurityService", "getUsername",
        		"java.lang.String"),
        ResourceURL.createServiceAttributeResourceURL("SessionService", "started"),
        ResourceURL.createServiceAttributeResourceURL("SessionService", "inited"),
        ResourceURL.createServiceOperationResourceURL("SessionService", "createSession",
        		""),
    };

    // Client connection timeout in milliseconds; 0 waits without limit
    private long clientConnectionTimeout = 0;

    /**
     * MessageFormat puts the rejected name in place of {0}, and the text follows it with no
     * separator; splitPluginObjectNameString may add a more specific reason after it.
     */
    private static final String INVALID_PLUGIN_OBJECT_NAME_FORMAT_MSG =
    	"Complete plugin object name specification is invalid: {0}The plugin id specification format is: pluginId_pluginVersion_pluginInstance.";

	/**
     * @param agentURL
	 * @throws AgentConnectionException
     */
    public AgentConnectionImpl(AgentURL agentURL) throws AgentConnectionException
    {
        // The URL is stored without validation; a null URL is rejected only later, when connect
        // throws InvalidAgentURLException.
        this.agentURL = agentURL;
        connectionListenerHook = new AgentConnectionListenerImpl();
    }

    /**
     * AgentURL parses the string form, and a MalformedURLException becomes an
     * AgentConnectionException that keeps only its message.
     */
    public AgentConnectionImpl(String agentURL) throws AgentConnectionException
    {
		try {
			this.agentURL = new AgentURL(agentURL);
		} catch (MalformedURLException e) {
			throw new AgentConnectionException(e.getMessage());
		}
        connectionListenerHook = new AgentConnectionListenerImpl();
    }

    public AgentConnectionImpl(String protocol, String host, int port) throws AgentConnectionException
    {
    	// The int port is turned into its decimal text, for example 9999 into "9999", and handed
    	// to the string-port constructor, so both overloads share its parsing and error mapping.
    	this(protocol, host, new Integer(port).toString());
    }
    
    /**
     * Builds the URL from its three parts; a parse failure surfaces as AgentConnectionException
     * with the parser's message.
     */
    public AgentConnectionImpl(String protocol, String host, String port) throws AgentConnectionException
    {
		try {
			agentURL = new AgentURL(protocol, host, port);
		} catch (MalformedURLException e) {
			throw new AgentConnectionException(e.getMessage());
		}
        connectionListenerHook = new AgentConnectionListenerImpl();
    }    
    
    /**
     * The listener is passed to the hook only when the agent is 1.5.0 or newer. Against an older
     * agent, or when the version check or the registration throws, the listener is not added and
     * no error reaches the caller.
     */
    public void addConnectionListener(ConnectionListener listener)
    {
        if (connectionListenerHook != null) {
            try {
            	if (! isServerVersionOlderThan("1.5.0")) {
            		((AgentConnectionListenerImpl) connectionListenerHook).addConnectionListener(listener);
            	}
            }
            catch (Exception e) {}
        }
    }

    
    /**
     * Connect to the server using the anonymous username with a blank password.
     * 
     * @throws AuthenticationException 
     * @throws AuthorizationException 
     * @throws LoginModuleNotFoundException 
     * @throws JMXException 
     * @throws InvalidAgentURLException 
     */
    public void connect() throws AuthenticationException, AuthorizationException, 
    	LoginModuleNotFoundException, JMXException, InvalidAgentURLException
	{
    	// Logs in as anonymous with an empty, non-null password, through the username path and
    	// with default JMX settings.
    	connect("anonymous", new String("").toCharArray());
	}

	/**
	 * Logs in with a key and a signature and no connector map, so the key-based connect supplies
	 * its default check period of 0.
	 */
	@Deprecated
	public void connect(char[] authorizationKey, char[] signature)
			throws AuthenticationException, LoginModuleNotFoundException,
			AuthorizationException, JMXException, InvalidAgentURLException
	{
		connect(authorizationKey, signature, null);
	}

	@Deprecated
	public void connect(char[] authorizationKey, char[] signature,
			Map<String, Object> jmxConnectorMap) throws AuthenticationException,
			LoginModuleNotFoundException, AuthorizationException, JMXException,
			InvalidAgentURLException
	{
		// Calling this on an instance that is already connected does nothing, even when the
		// credentials differ from those of the open session.
		if (isConnected()) {
			return;
		}

        if (agentURL == null) {
            throw new InvalidAgentURLException("Agent URL is null.");
        }

		JMXServiceURL jmxURL = agentURL.getJmxServiceURL();

        String protocol = jmxURL.getProtocol();
		// The check passes when the protocol text occurs inside the string rmi, so an rmi URL is
		// accepted and a protocol such as jmxmp is rejected before any network traffic.
		if ("rmi".indexOf(protocol) < 0) {
            throw new InvalidAgentURLException("Unsupported protocol: " + protocol
            		+ ". Currently supported protocols are " + "rmi");
        }

		// A null key or signature is left out of the credential map rather than stored as null.
		Map<String, Object> credentialMap = createCredentialMap(authorizationKey, signature);

		// A missing map is replaced by a new one. A caller's map is changed in place: it keeps any
		// check period it already had, gains 0 otherwise, and also receives the credentials entry.
		if (jmxConnectorMap == null) {
			jmxConnectorMap = new HashMap<String, Object>(1);
			// With a check period of 0, the RMI connector's background connection check does not
			// run, so a lost server shows up only on the next call.
			jmxConnectorMap.put("jmx.remote.x.client.connection.check.period", new Long(0));
		}
		else {
			if (!jmxConnectorMap.containsKey("jmx.remote.x.client.connection.check.period")) {
				jmxConnectorMap.put("jmx.remote.x.client.connection.check.period", new Long(0));
			}
		}
		// JMXConnector.CREDENTIALS is the standard environment key whose value the server-side JMX
		// authenticator receives.
		jmxConnectorMap.put(JMXConnector.CREDENTIALS, credentialMap);

		try {
			// An IOException becomes a JMXException naming the long-form URL. A SecurityException,
			// which the server's authenticator raises on rejected credentials, becomes an
			// AuthenticationException.
			jmxConn = JMXConnectorFactory.connect(jmxURL, jmxConnectorMap);
        } catch (IOException e) {
        	throw new JMXException(
        			"Failed to connect to the agent server",
        			"Failed to connect to " + getAgentURLAsString() + ". " +
        			e.getMessage());
        } catch (SecurityException e) {
            throw new AuthenticationException(
            		"Failed to connect to " + getAgentURLAsString() +
            		", probably because the agent is protected and requires credentials. " +
            		e.getMessage());
        }

		try {
			// The session is created over the connector just opened. If that fails, the connector
			// is closed first, so a failed login leaves no open JMX connection, and the exception
			// is rethrown with its original checked type.
			createSession(authorizationKey, signature);
		}
		catch (Exception e) {
			closeJMXConnector();
			throw e;
		}

        // connected becomes true before createAgentInfo runs, so a failure while reading the agent
        // info still leaves the instance marked connected with its session open.
        setConnected(true);

        // Agent info is read only after the session exists, because the read goes through
        // hasAccess with that session.
        createAgentInfo();

	}

	/**
	 * Connect to the server by specifying the client hearbeat period.
	 * 
     * @param clientHeartbeatPeriod the connection check period of the JMX client
     * @throws AuthenticationException 
     * @throws AuthorizationException 
     * @throws LoginModuleNotFoundException 
     * @throws JMXException 
     * @throws InvalidAgentURLException 
	 */
	public void connect(long clientHeartbeatPeriod) throws AuthenticationException, 
		AuthorizationException, LoginModuleNotFoundException, JMXException, 
		InvalidAgentURLException
	{
		// The given period replaces the default 0 as the connector check period. The login is
		// anonymous with a null password, unlike the empty array that connect() passes.
		Map<String, Object> jmxConnectorMap = new HashMap<String, Object>(1);
		jmxConnectorMap.put("jmx.remote.x.client.connection.check.period",
				new Long(clientHeartbeatPeriod));
		connect("anonymous", null, jmxConnectorMap);
	}

	public void connect(Map<String, Object> credentialMap)
		throws AuthenticationException, AuthorizationException, LoginModuleNotFoundException,
		JMXException, InvalidAgentURLException
	{
		connect(credentialMap, null);
	}

	public void connect(Map<String, Object> credentialMap,
		Map<String, Object> jmxConnectorMap)
		throws AuthenticationException, AuthorizationException, LoginModuleNotFoundException,
		JMXException, InvalidAgentURLException
	{
		// A null credential map means an anonymous login with a null password.
		if (credentialMap == null) {
			connect("anonymous", null, jmxConnectorMap);
			return;
		}

		// The recognised keys are username, password, authorizationkey, signature and
		// secure.connection. Values of any other type than the String and char[] cast here make a
		// ClassCastException escape.
		String username = (String) credentialMap.get("username");
		char[] password = (char[]) credentialMap.get("password");
		char[] authorizationKey = (char[]) credentialMap.get("authorizationkey");
		char[] signature = (char[]) credentialMap.get("signature");

		String secureConnectionProp = (String) credentialMap.get("secure.connection");
		// Only the text true, in any case and with surrounding spaces allowed, turns on secure
		// mode. The handshake runs first, so the agent's algorithm and provider are stored before
		// any password is encrypted; if it throws, secureConnection keeps its previous value.
		if (secureConnectionProp != null && secureConnectionProp.trim().equalsIgnoreCase("true")) {
			handShake();
			setSecureConnection(true);
		}
		else setSecureConnection(false);

		// A username wins over an authorization key when both are present. When neither is
		// present, no connection is made and the method returns normally.
		if (username != null) {
        	connect(username, password, jmxConnectorMap);
		}
        else if (authorizationKey != null) {
            connect(authorizationKey, signature, jmxConnectorMap);
        }
	}

	/**
	 * Connect to the agent server using the given username and password.
	 * 
	 * @param username
	 * @param password
	 * @throws AuthenticationException 
	 * @throws LoginModuleNotFoundException 
	 * @throws AuthorizationException 
	 * @throws JMXException 
	 * @throws InvalidAgentURLException 
	 */
	public void connect(String username, char[] password)
		throws AuthenticationException, LoginModuleNotFoundException,
		AuthorizationException, JMXException, InvalidAgentURLException
	{
		connect(username, password, null);
	}

	/**
	 * Unlike the key-based overload, this one hands the connect work to a worker thread and waits
	 * at most clientConnectionTimeout for it.
	 */
	public void connect(String username, char[] passwd, Map<String, Object> jmxConnectorMap)
		throws AuthenticationException, LoginModuleNotFoundException,
		AuthorizationException, JMXException, InvalidAgentURLException
	{
		if (isConnected()) {
			return;
		}

        if (agentURL == null) {
            throw new InvalidAgentURLException("Agent URL is null.");
        }

		JMXServiceURL jmxURL = agentURL.getJmxServiceURL();

        String protocol = jmxURL.getProtocol();
		if ("rmi".indexOf(protocol) < 0) {
            throw new InvalidAgentURLException("Unsupported protocol: " + protocol
            		+ ". Currently supported protocols are " + "rmi");
        }

		// The username is recorded before connecting, because isAnonymousUser, and later
		// getClientEnv, read this field.
		this.username = username;

		Object password = null;

		// An anonymous password is sent as given, even on a secure connection.
		if (isAnonymousUser()) {
			password = passwd;
		}
		else {
			// The password is encrypted only on a secure connection to an agent of version 1.5.0
			// or newer; an agent reporting 1.4.0 gets the plain char[]. On a first connect
			// agentInfo is still unknown, so this version check may open a temporary anonymous
			// connection.
			if (isSecureConnection() && ! isServerVersionOlderThan("1.5.0")) {
				try {
					password = new SecureObject(passwd, getEncryptionAlgorithm(),
							getCipherProviderClass());
				}
				catch (Exception e) {
					// Any failure while building the SecureObject, such as an unknown algorithm or
					// provider, is reported as AuthenticationException with the cause's message.
					throw new AuthenticationException("Failed to encrypt password. " + e.getMessage());
				}
			}
			else password = passwd;
		}

		// The credentials hold the same plain char[] or SecureObject that the worker thread also
		// receives as the password.
		Map<String, Object> credentialMap = createCredentialMap(username, password);

		// The worker receives this connection, the connector settings, the credentials and the
		// password object, and runs on its own thread so that this thread can give up after the
		// client timeout.
		ConnectionWorkingThread workingThread = new ConnectionWorkingThread(this,
					jmxConnectorMap, credentialMap, password);
		workingThread.start();

		// The wait uses the worker's monitor object. A notify, the end of the timeout or an
		// interrupt all lead on to the status read below, and the interrupt is swallowed.
		synchronized (workingThread.getMonitor()) {
			try {
				log.debug("Wait for " + getClientConnectionTimeout() + " milliseconds...");
				// the thread may have finished, and notified, before this wait
				if (workingThread.getStatus() == -1) {
					workingThread.getMonitor().wait(getClientConnectionTimeout());
				}
			} catch (InterruptedException e) {
			}
		}

		// Status is read once after the wait; a value that matches neither constant, including the
		// -1 of a worker still running, is reported as a timeout below.
		int status = workingThread.getStatus();

		// 1: the working thread failed, 0: it finished; anything else means it is still running
		if (status == ConnectionWorkingThread.STATUS_EXCEPTION_OCCURRED) {
			Throwable ex = workingThread.getException();
			if (ex != null) {
				// Nested proxy wrappers are removed first, so the declared exception types below
				// can be recognised and rethrown as themselves.
				if (ex instanceof UndeclaredThrowableException) {
					ex = extractUndeclaredCause((UndeclaredThrowableException) ex);
				}

				if (ex instanceof JMXException) {
					throw (JMXException) ex;
				}
				else if (ex instanceof AuthenticationException) {
					throw (AuthenticationException) ex;
				}
				else if (ex instanceof AuthorizationException) {
					throw (AuthorizationException) ex;
				}
				else if (ex instanceof InvalidAgentURLException) {
					throw (InvalidAgentURLException) ex;
				}
				else if (ex instanceof LoginModuleNotFoundException) {
					throw (LoginModuleNotFoundException) ex;
				}
				else throw new JMXException("Other MBean exception", ex.getMessage(), ex);
			}
		}
		else if (status != ConnectionWorkingThread.STATUS_COMPLETED_SUCCESSFULLY) {
			// The worker thread is not stopped on timeout; the caller only gets a JMXException
			// quoting the configured limit.
			throw new JMXException(
					"Connection timed out due to slow response.",
					"Connection timed out due to slow response. Timeout is currently " +
					"set as " + getClientConnectionTimeout() + " milliseconds.");
		}
	}


	/**
	 * Close and release the connection.
	 * 
	 * @throws AuthenticationException
	 * @throws LoginModuleNotFoundException
	 * @throws AuthorizationException
	 * @throws JMXException
	 */
	public void disconnect() throws AuthenticationException, LoginModuleNotFoundException,
		AuthorizationException, JMXException
	{
		// Disconnecting an instance that is not connected returns quietly.
		if (!isConnected()) {
			return;
		}

		// Destroying the session is best effort: an error from it is ignored, so the connector
		// below is still closed.
		if (sessionID != null && ! sessionID.trim().equals("")) {
			try {
				destroySession();
			}
			catch (Exception ex) {
				// Ignore
			}
		}

		// From here on getMBeanServerConnection reports Connection lost. The version check below
		// then relies on the cached agentInfo, or on a temporary connection when none is cached.
		closeJMXConnector();

		// Teardown mirrors addConnectionListener: it runs only for agents of version 1.5.0 or
		// newer, and any Throwable is ignored.
		if (connectionListenerHook != null &&
			! isServerVersionOlderThan("1.5.0")) {
			try {
				((AgentConnectionListenerImpl) connectionListenerHook).destroy();
			}
			catch (Throwable t) {}
		}

        if (connectionCleanupHook != null) {
        	Runtime.getRuntime().removeShutdownHook(connectionCleanupHook);
        	connectionCleanupHook = null;
        }

        // The flag is cleared last, so isConnected stays true throughout the teardown.
        setConnected(false);
	}
	
	/**
	 * Get agent information on the remote agent server.
	 * @return Agent information
	 * @throws AuthenticationException
	 * @throws AuthorizationException 
	 * @throws JMXException 
	 * @see com.sybase.ua.AgentInfo
	 */
	public AgentInfo getAgentInfo() throws AuthenticationException, AuthorizationException,
		JMXException
	{
		// Always re-reads the info from the agent instead of using the cache.
		return getAgentInfo(false);
	}

	/**
	 * Get agent information on the remote agent server.
	 * @param cached If set true, the info will be retrieved from the cache.
	 * 		Otherwise, it will be retrieved from the connected remote agent.
	 * @return Agent information
	 * @throws AuthenticationException
	 * @throws AuthorizationException 
	 * @throws JMXException 
	 * @see com.sybase.ua.AgentInfo
	 */
	public AgentInfo getAgentInfo(boolean cached) throws AuthenticationException,
		AuthorizationException, JMXException
	{
		// When cached is false the info is re-read, and LoginModuleNotFoundException is recast as
		// AuthenticationException because this method does not declare it. When cached is true,
		// the last stored value is returned, which is null if it was never read.
		if (! cached) {
			try {
				createAgentInfo();
			} catch (LoginModuleNotFoundException e) {
				throw new AuthenticationException(e.getMessage());
			}
		}

		return agentInfo;
	}
	
	public String getAgentPluginIdFromObjectNameString(
			String id_version_instance)
			throws AgentPluginException
	{
		// Returns part 0 of the split name; for example Foo_1.0_2 gives Foo. An invalid name
		// throws AgentPluginException.
		return splitPluginObjectNameString(id_version_instance)[0];
	}

	public List<String> getAgentPluginIds() throws AuthenticationException,
		AuthorizationException, JMXException
	{
        // Fails before any network use when the connection has been marked timed out; the other
        // listing methods begin with the same guard.
        if (isTimedOut()) {
            throw new JMXException("Connection timed out", "Agent connection is timed out.");
        }

        // Activity is stamped before the query, so even a failed query counts as activity. The
        // local clock is shifted by serverTimeDiff into the server's time.
        lastActivityTime = (new Date()).getTime() + serverTimeDiff;

		List<String> pluginIds = new ArrayList<String>(3);

		ObjectName objNamePattern = null;

		try {
			// This pattern matches every MBean in the AgentPlugin domain, whatever its key
			// properties.
			objNamePattern = new ObjectName("AgentPlugin:*");
		} catch (MalformedObjectNameException e) {
			throw new JMXException("Malformed MBean name", e.getMessage());
		}

		MBeanServerConnection mbeanServerConn = getMBeanServerConnection();
		if (mbeanServerConn == null) {
			return pluginIds;
		}

		try {
			Set mbeans = mbeanServerConn.queryNames(objNamePattern, null);
			Iterator iterator = mbeans.iterator();
			while (iterator.hasNext()) {
				ObjectName objName = (ObjectName) iterator.next();
				// ReflectionUtil.invoke reads the name key property. A missing key gives null,
				// which splitPluginObjectNameString rejects.
				String id_version = (String) ReflectionUtil.invoke(
				    objName, "getKeyProperty", new Class[] { String.class }, new Object[] { "name" });
				String pluginId = getAgentPluginIdFromObjectNameString(id_version);
				// Several versions and instances share one id, so repeats are skipped; Foo_1.0_1
				// and Foo_2.0_1 together add only Foo.
				if (! pluginIds.contains(pluginId)) {
					pluginIds.add(pluginId);
				}
			}
		} catch (IOException e) {
			throw new JMXException("IO Exception", e.getMessage());
		} catch (Exception e) {
			// Every other failure becomes a JMXException labelled Reflection Exception, including
			// an AgentPluginException for a malformed plugin name, so a single bad name fails the
			// whole listing.
			throw new JMXException("Reflection Exception", e.getMessage());
		}
		
		// Uses natural String order, which is case-sensitive.
		Collections.sort(pluginIds);
	    return pluginIds;
	}

	public String getAgentPluginInstanceFromObjectNameString(
			String id_version_instance) throws AgentPluginException
	{
		// Returns part 2, the instance number as text; Foo_1.0_2 gives "2".
		return splitPluginObjectNameString(id_version_instance)[2];
	}
	
	public int[] getAgentPluginInstanceNumbers(String pluginId, String pluginVersion)
	    throws AuthenticationException, AuthorizationException, JMXException
	{
        if (isTimedOut()) {
            throw new JMXException("Connection timed out", "Agent connection is timed out.");
        }

        lastActivityTime = (new Date()).getTime() + serverTimeDiff;

		List<String> pluginInstanceNumberStrings = new ArrayList<String>(1);

		ObjectName objNamePattern = null;

		try {
			objNamePattern = new ObjectName("AgentPlugin:*");
		} catch (MalformedObjectNameException e) {
			throw new JMXException("Malformed MBean name", e.getMessage());
		}

		MBeanServerConnection mbeanServerConn = getMBeanServerConnection();
		if (mbeanServerConn == null) {
			return new int[] {};
		}

		try {
			Set mbeans = mbeanServerConn.queryNames(objNamePattern, null);
			Iterator iterator = mbeans.iterator();
			while (iterator.hasNext()) {
				ObjectName objName = (ObjectName) iterator.next();
				String id_version_instance = (String) ReflectionUtil.invoke(
				    objName, "getKeyProperty", new Class[] { String.class }, new Object[] { "name" });
				// Only names that begin with id_version_ count. For id Foo and version 1.0 the
				// prefix is Foo_1.0_, which matches Foo_1.0_2 but not Foo_1.0.1_2 or FooBar_1.0_2.
				String prefix = pluginId +  "_" + pluginVersion + "_";
				if (id_version_instance.startsWith(prefix)) {
					String instanceNumberString =
						getAgentPluginInstanceFromObjectNameString(id_version_instance);
					// The same instance number can appear only once in the result.
					if (! pluginInstanceNumberStrings.contains(instanceNumberString)) {
						pluginInstanceNumberStrings.add(instanceNumberString);
					}
				}
			}
		} catch (Exception e) {
			// Here every failure, an IOException from the query included, is labelled Reflection
			// Exception.
			throw new JMXException("Reflection Exception", e.getMessage());
		}
		
		Collections.sort(pluginInstanceNumberStrings);

		// Each string passed the digits-only instance check, so parsing fails only for a number
		// beyond int range. That NumberFormatException is thrown outside the try and is not
		// wrapped.
		int [] pluginInstanceNumberInts = new int[pluginInstanceNumberStrings.size()];
		
		for (int i=0; i<pluginInstanceNumberStrings.size(); i++)
			pluginInstanceNumberInts[i] = new Integer(pluginInstanceNumberStrings.get(i));

		// Order numerically, not by the string form
		Arrays.sort(pluginInstanceNumberInts);
		
	    return pluginInstanceNumberInts;
	}

	public String getAgentPluginLatestVersion(String pluginId)
	    throws AuthenticationException, AuthorizationException, JMXException
	{
		// Relies on getAgentPluginVersions sorting ascending by VERSION_STRING_ORDER, so the last
		// entry is taken as the latest. An empty list is an error rather than a null result.
		List<String> versions = getAgentPluginVersions(pluginId);
		if (versions.isEmpty()) {
			throw new JMXException("Plugin version not found", "No versions are found with plugin id " + pluginId);
		}
		String latestVersion = versions.get(versions.size() - 1);
		return latestVersion;
	}

	/**
	 * Gets a sorted list of the Agent Plugin MBean names available on the connected agent server.
	 * @throws AuthenticationException
	 * @throws AuthorizationException
	 * @throws JMXException
	 */
	public List<String> getAgentPluginMBeanNames() throws AuthenticationException,
	    AuthorizationException, JMXException
	{
        if (isTimedOut()) {
            throw new JMXException("Connection timed out", "Agent connection is timed out.");
        }

        lastActivityTime = (new Date()).getTime() + serverTimeDiff;

		List<String> mbeanNames = new ArrayList<String>(3);

		ObjectName objNamePattern = null;

		try {
			objNamePattern = new ObjectName("AgentPlugin:*");
		} catch (MalformedObjectNameException e) {
			throw new JMXException("Malformed MBean name", e.getMessage());
		}

		MBeanServerConnection mbeanServerConn = getMBeanServerConnection();
		if (mbeanServerConn == null) {
			return mbeanNames;
		}

		try {
			Set mbeans = mbeanServerConn.queryNames(objNamePattern, null);
			Iterator iterator = mbeans.iterator();
			while (iterator.hasNext()) {
				ObjectName objName = (ObjectName) iterator.next();
				// Each name is kept whole and is not parsed, so malformed plugin names are listed
				// rather than rejected; only IO failures are mapped.
				String mbeanName = objName.toString();
			    mbeanNames.add(mbeanName);
			}
		} catch (IOException e) {
			throw new JMXException("IO Exception", e.getMessage());
		}
		
		// The full name strings are sorted lexicographically.
		Collections.sort(mbeanNames);
	    return mbeanNames;
	}

	public Map<String, Object> getAgentPluginProperties(String mbeanName)
			throws AuthenticationException, AuthorizationException, JMXException
	{
		// The TreeMap keeps the returned properties ordered by attribute name.
		SortedMap<String, Object> properties = new TreeMap<String, Object>();
		// Activity is stamped only after all attributes have been read; this method does not check
		// the timed-out flag itself, although getMBeanServerConnection does.
		MBeanServerConnection mbeanServerConn = getMBeanServerConnection();
		if (mbeanServerConn == null) {
			return properties;
		}

		ObjectName objName = null;
		MBeanInfo mbeanInfo = null;

		try {
			objName = new ObjectName(mbeanName);
		} catch (MalformedObjectNameException e) {
			throw new JMXException("Malformed MBean name", e.getMessage());
		}

		try {
			mbeanInfo = mbeanServerConn.getMBeanInfo(objName);
		} catch (InstanceNotFoundException e) {
			throw new JMXException("MBean instance not found", e.getMessage());
		} catch (IntrospectionException e) {
			throw new JMXException("Introspection Exception", e.getMessage());
		} catch (ReflectionException e) {
			throw new JMXException("Reflection Exception", e.getMessage());
		} catch (IOException e) {
			throw new JMXException("IO Exception", e.getMessage());
		}

		MBeanAttributeInfo[] attributeInfos = mbeanInfo.getAttributes();
		for (MBeanAttributeInfo attributeInfo : attributeInfos)
		{
			String name = attributeInfo.getName();

			Object value = null;

			// Each attribute is fetched on its own. A failure for one attribute is logged and that
			// attribute left out, so the map may be partial. A value that cannot be serialized
			// across the RMI link, shown by NotSerializableException in the error text, only
			// causes a warning.
			try {
				value = mbeanServerConn.getAttribute(objName, name);
			} catch (Throwable t) {
				String error = t.toString();
				if (error.indexOf("java.io.NotSerializableException") >= 0) {
					log.warn("Not serializable property: " + name);
				}
				else log.error(t.toString());
				continue;
			}

			// A null attribute value is stored as an empty string, so the map never holds null
			// values.
			if (value == null) {
				value = new String("");
			}
			
			properties.put(name, value);
		}

        lastActivityTime = (new Date()).getTime() + serverTimeDiff;

		return properties;
	}
	
	/**
	 * @param pluginId	
	 * 		the plugin Id
	 * @param pluginVersion	
	 * 		the plugin version
	 * @param instanceNumber	
	 * 		the plugin instance number
	 * @return	
	 * 		the plugin properties by name
	 * @throws AuthenticationException	
	 * 		exception related to user authentication
	 * @throws AuthorizationException	
	 * 		exception related to session authorization
	 * @throws JMXException	
	 * 		thrown for other MBean server communication exceptions
	 */
	public Map<String, Object> getAgentPluginProperties(String pluginId, String pluginVersion, int instanceNumber)
	    throws AuthenticationException, AuthorizationException, JMXException
	{
		// AgentClientUtil builds the MBean name from the three parts, and the string-name overload
		// does the rest.
		String mbeanName = AgentClientUtil.getPluginMBeanName(
				pluginId, pluginVersion, instanceNumber);
		return getAgentPluginProperties(mbeanName);
	}

	public Object getAgentPluginProperty(
			String mbeanName, String propertyName)
			throws AuthenticationException, LoginModuleNotFoundException,
			AuthorizationException, JMXException {

		ObjectName objName = null;
		try {
			objName = new ObjectName(mbeanName);
		} catch (MalformedObjectNameException e) {
			JMXException jmxException = new JMXException(
					"Malformed MBean name", e.getMessage(), e);
			throw jmxException;
		}

		// Goes through getMBeanAttribute, which checks the name and read access and adjusts the
		// first letter of the property name; getAgentPluginProperties does none of these.
		return getMBeanAttribute(objName, propertyName);
	}

	/**
	 * @param pluginId	
	 * 		the plugin Id
	 * @param pluginVersion	
	 * 		the plugin version
	 * @param instanceNumber	
	 * 		the plugin instance number
	 * @param propertyName	
	 * 		the plugin property name
	 * @throws AuthenticationException	
	 * 		exception related to user authentication
	 * @throws LoginModuleNotFoundException	
	 * 		exception related to Agent login module
	 * @throws AuthorizationException	
	 * 		exception related to session authorization
	 * @throws JMXException	
	 * 		thrown for other MBean server communication exceptions
	 */
	public Object getAgentPluginProperty(String pluginId, String pluginVersion,
			int instanceNumber, String propertyName)
			throws AuthenticationException, LoginModuleNotFoundException, AuthorizationException,
			JMXException
	{
		ObjectName objName = null;
		try {
			// AgentClientUtil builds the ObjectName directly, and a malformed result is reported
			// with its cause attached.
			objName = AgentClientUtil.getPluginObjectName(pluginId, pluginVersion, instanceNumber);
		} catch (MalformedObjectNameException e) {
			JMXException jmxException = new JMXException("Malformed MBean name", e.getMessage(), e);
			throw jmxException;
		}

		return getMBeanAttribute(objName, propertyName);
	}

	public List<String> getAgentPluginPropertyNames(String mbeanName)
			throws AuthenticationException, AuthorizationException, JMXException
	{
	    if (isTimedOut()) {
	        throw new JMXException("Connection timed out", "Agent connection is timed out.");
	    }

		lastActivityTime = (new Date()).getTime() + serverTimeDiff;

		List<String> propertyNames = new ArrayList<String>();
		MBeanServerConnection mbeanServerConn = getMBeanServerConnection();
		if (mbeanServerConn == null) {
			return propertyNames;
		}

		ObjectName objName = null;
		MBeanInfo mbeanInfo = null;

		try {
			objName = new ObjectName(mbeanName);
		} catch (MalformedObjectNameException e) {
			throw new JMXException("Malformed MBean name", e.getMessage());
		}

		try {
			mbeanInfo = mbeanServerConn.getMBeanInfo(objName);
		} catch (InstanceNotFoundException e) {
			throw new JMXException("MBean instance not found", e.getMessage());
		} catch (IntrospectionException e) {
			throw new JMXException("Introspection Exception", e.getMessage());
		} catch (ReflectionException e) {
			throw new JMXException("Reflection Exception", e.getMessage());
		} catch (IOException e) {
			throw new JMXException("IO Exception", e.getMessage());
		}

		MBeanAttributeInfo[] attributeInfos = mbeanInfo.getAttributes();
		for (MBeanAttributeInfo attributeInfo : attributeInfos)
		{
			String name = attributeInfo.getName();
			// Any attribute name reported more than once is added only once.
			if (! propertyNames.contains(name)) {
			    propertyNames.add(name);
			}
		}
		
	    // Names are sorted in natural String order.
	    Collections.sort(propertyNames);
	    return propertyNames;
	}

	/**
	 * @param pluginId	
	 * 		the plugin Id
	 * @param pluginVersion	
	 * 		the plugin version
	 * @param instanceNumber	
	 * 		the plugin instance number
	 * @return	
	 * 		the set of plugin property names
	 * @throws AuthenticationException	
	 * 		exception related to user authentication
	 * @throws AuthorizationException	
	 * 		exception related to session authorization
	 * @throws JMXException	
	 * 		thrown for other MBean server communication exceptions
	 */
	public List<String> getAgentPluginPropertyNames(String pluginId, String pluginVersion, int instanceNumber)
	    throws AuthenticationException, AuthorizationException, JMXException
	{
		String mbeanName = AgentClientUtil.getPluginMBeanName(
				pluginId, pluginVersion, instanceNumber);
		return getAgentPluginPropertyNames(mbeanName);
	}
	
	public String getAgentPluginVersionFromObjectNameString(
			String id_version_instance) throws AgentPluginException
	{
		// Returns part 1, the version; Foo_1.0_2 gives "1.0".
		return splitPluginObjectNameString(id_version_instance)[1];
	}

	public List<String> getAgentPluginVersions(String pluginId)
		throws AuthenticationException, AuthorizationException, JMXException
	{
        if (isTimedOut()) {
            throw new JMXException("Connection timed out", "Agent connection is timed out.");
        }

        lastActivityTime = (new Date()).getTime() + serverTimeDiff;

		List<String> pluginVersions = new ArrayList<String>(1);

		ObjectName objNamePattern = null;

		try {
			objNamePattern = new ObjectName("AgentPlugin:*");
		} catch (MalformedObjectNameException e) {
			throw new JMXException("Malformed MBean name", e.getMessage());
		}

		MBeanServerConnection mbeanServerConn = getMBeanServerConnection();
		if (mbeanServerConn == null) {
			return pluginVersions;
		}

		try {
			Set mbeans = mbeanServerConn.queryNames(objNamePattern, null);
			Iterator iterator = mbeans.iterator();
			while (iterator.hasNext()) {
				ObjectName objName = (ObjectName) iterator.next();
				String id_version_instance = (String) ReflectionUtil.invoke(
				    objName, "getKeyProperty", new Class[] { String.class }, new Object[] { "name" });
				// Only names that begin with the id and an underscore count, so Foo does not pick
				// up FooBar_1.0_1.
				String prefix = pluginId +  "_";
				if (id_version_instance.startsWith(prefix)) {
					String version =
						getAgentPluginVersionFromObjectNameString(id_version_instance);
					if (! pluginVersions.contains(version)) {
						pluginVersions.add(version);
					}
				}
			}
		} catch (Exception e) {
			throw new JMXException("Reflection Exception", e.getMessage());
		}
		
		// Sorted with VERSION_STRING_ORDER rather than as plain text; getAgentPluginLatestVersion
		// takes the last element of this order.
		Collections.sort(pluginVersions, VersionNumber.VERSION_STRING_ORDER);
	    return pluginVersions;
	}

	public List<String> getAgentServiceIds() 
	    throws AuthenticationException, AuthorizationException, JMXException
	{
        if (isTimedOut()) {
            throw new JMXException("Connection timed out", "Agent connection is timed out.");
        }
        
        lastActivityTime = (new Date()).getTime() + serverTimeDiff;
        
		List<String> serviceNames = new ArrayList<String>(3);

		ObjectName objNamePattern = null;

		try {
			objNamePattern = new ObjectName("AgentService:*");
		} catch (MalformedObjectNameException e) {
			throw new JMXException("Malformed MBean name", e.getMessage());
		}

		MBeanServerConnection mbeanServerConn = getMBeanServerConnection();
		if (mbeanServerConn == null) {
			return serviceNames;
		}

		try {
			Set mbeans = mbeanServerConn.queryNames(objNamePattern, null);
			Iterator iterator = mbeans.iterator();
			while (iterator.hasNext()) {
				ObjectName objName = (ObjectName) iterator.next();
				String serviceId = (String) ReflectionUtil.invoke(
				    objName, "getKeyProperty", new Class[] { String.class }, new Object[] { "name" });
				// Each service MBean adds its name key, and unlike the plugin ids there is no
				// duplicate check.
				serviceNames.add(serviceId);
			}
		} catch (Exception e) {
			throw new JMXException("Reflection Exception", e.getMessage());
		}
		
		Collections.sort(serviceNames);
		return serviceNames;
	}

	public List<String> getAgentServiceMBeanNames()
			throws AuthenticationException, AuthorizationException, JMXException
	{
        if (isTimedOut()) {
            throw new JMXException("Connection timed out", "Agent connection is timed out.");
        }

        lastActivityTime = (new Date()).getTime() + serverTimeDiff;

		List<String> mbeanNames = new ArrayList<String>(3);

		ObjectName objNamePattern = null;

		try {
			objNamePattern = new ObjectName("AgentService:*");
		} catch (MalformedObjectNameException e) {
			throw new JMXException("Malformed MBean name", e.getMessage());
		}

		MBeanServerConnection mbeanServerConn = getMBeanServerConnection();
		if (mbeanServerConn == null) {
			return mbeanNames;
		}

		try {
			Set mbeans = mbeanServerConn.queryNames(objNamePattern, null);
			Iterator iterator = mbeans.iterator();
			while (iterator.hasNext()) {
				ObjectName objName = (ObjectName) iterator.next();
				// Each name is kept whole, and only IO failures are mapped.
				String mbeanName = objName.toString();
			    mbeanNames.add(mbeanName);
			}
		} catch (IOException e) {
			throw new JMXException("IO Exception", e.getMessage());
		}
		
		Collections.sort(mbeanNames);
	    return mbeanNames;
	}

    /* (non-Javadoc)
     * @see com.sybase.ua.AgentConnection#getAgentServiceProperty(java.lang.String, java.lang.String)
     */
	public Object getAgentServiceProperty(String serviceId, String propertyName)
			throws AuthenticationException, LoginModuleNotFoundException,
			AuthorizationException, JMXException
	{
		ObjectName objName = null;
		try {
			// AgentClientUtil maps the service id to its ObjectName; the read then goes through
			// getMBeanAttribute with its name check and read-access check.
			objName = AgentClientUtil.getServiceObjectName(serviceId);
		} catch (MalformedObjectNameException e) {
			JMXException jmxException = new JMXException("Malformed MBean name", e.getMessage(), e);
			throw jmxException;
		}
		
		return getMBeanAttribute(objName, propertyName);
	}
	
	public Object getAgentServicePropertyByMBeanName(String mbeanName, String propertyName)
	throws AuthenticationException, LoginModuleNotFoundException, AuthorizationException,
	JMXException 
	{
		ObjectName objName = null;
		try {
			objName = new ObjectName(mbeanName);
		} catch (MalformedObjectNameException e) {
			JMXException jmxException = new JMXException("Malformed MBean name", e.getMessage(), e);
			throw jmxException;
		}
		
		return getMBeanAttribute(objName, propertyName);
	}
	
    /* (non-Javadoc)
	 * @see com.sybase.ua.AgentConnection#getAgentURL()
	 */
	public AgentURL getAgentURL()
	{
		return agentURL;
	}
	
	public String getAgentURLAsString()
	{
		// The long URL form is the one used in error messages and for the temporary connections.
		return getAgentURLLongFormatAsString();
	}
	
	public String getAgentURLLongFormatAsString()
	{
		return agentURL.getURLLongFormat();
	}

	public String getAgentURLShortFormatAsString()
	{
		return agentURL.getURLShortFormat();
	}

	public String getCipherProviderClass()
	{
		return cipherProviderClass;
	}

	public long getClientConnectionTimeout()
	{
		return clientConnectionTimeout;
	}

	public ConnectionCleanupHook getConnectionCleanupHook()
	{
		return connectionCleanupHook;
	}
	
    /* (non-Javadoc)
	 * @see com.sybase.ua.AgentConnection#getCurrentSecurityModule()
	 */
	public String getCurrentSecurityModule() throws AuthenticationException, LoginModuleNotFoundException,
    	AuthorizationException, JMXException
    {
        // Needs a live session ID, and the call is subject to the execute-access check in
        // invokeMBeanOperation.
        String moduleName =
        	(String) invokeAgentServiceMethod("SecurityService", "getCurrentSecurityModule",
        		new Object[] { getSessionID() }, new String[] { "java.lang.String" });
        return moduleName;
    }
    
	/* (non-Javadoc)
	 * @see com.sybase.ua.AgentConnection#getDomains()
	 */
	public String[] getDomains() throws JMXException
	{
		String[] domains = null;

		try {
			MBeanServerConnection mbsc = getMBeanServerConnection();
			// Returns every domain the server reports. An IOException is logged with its stack
			// trace and rethrown as JMXException.
			domains = mbsc.getDomains();
            lastActivityTime = (new Date()).getTime() + serverTimeDiff;
			return domains;
		} catch (IOException e) {
			log.error(e.toString(), e);
			throw new JMXException("IO Exception", e.getMessage());
		}
	}
	
	public String getEncryptionAlgorithm()
	{
		return encryptionAlgorithm;
	}

	/* (non-Javadoc)
     * @see com.sybase.ua.AgentConnection#getJMXServiceURL()
     */
    public JMXServiceURL getJMXServiceURL() throws AgentConnectionException
    {
        return agentURL.getJmxServiceURL();
    }
    
    public long getLastActivityTime()
    {
    	return lastActivityTime;
    }

    public Object getMBeanAttribute(ObjectName objName, String attributeName)
			throws AuthenticationException, LoginModuleNotFoundException,
			AuthorizationException, JMXException 
	{
		// A bean counts as standard unless its MBeanInfo is a ModelMBeanInfoSupport; when no info
		// is obtained, standard naming is used.
		boolean isStandardMBean = true;
    	
    	MBeanInfo mbeanInfo = getMBeanInfo(objName);
    	if (mbeanInfo instanceof ModelMBeanInfoSupport) {
    		isStandardMBean = false;
    	}
    	
    	// Make sure objName is valid
    	checkObjectName(objName);

    	// The two spellings differ only in the first letter: started becomes Started for a
    	// standard MBean and stays started for a model MBean. An empty name makes substring(0, 1)
    	// throw StringIndexOutOfBoundsException.
    	String attribNameFirstLetterLowerCase =
    		attributeName.substring(0, 1).toLowerCase() + attributeName.substring(1);
    	String attribNameFirstLetterUpperCase =
    	    attributeName.substring(0, 1).toUpperCase() + attributeName.substring(1);
    	
    	// Credential check
    	String permission = "read";
        // Read access is granted when either the current resource URL or the form from
        // Pre30ResourceURL.convertResourceURL is allowed. Each check is a separate remote
        // hasAccess call unless the URL is primordial.
        ResourceURL resURL =
            ResourceURL.createResourceURL(objName, attributeName);
        if (! hasAccess(resURL.toString(), permission) &&
       		 ! hasAccess(Pre30ResourceURL.convertResourceURL(resURL), permission)) {
           // The denial message names the user and the resource path, not the full URL.
           throw new AuthorizationException("User " + getUsername() +
                   " does not have " + permission + " access to resource " +
                   resURL.getResourcePath());
        }
		
		MBeanServerConnection mbeanServerConn = getMBeanServerConnection();
		if (mbeanServerConn == null) {
			return null;
		}

		Object value = null;

		try {
			try {
				if (isStandardMBean) {
					value = mbeanServerConn.getAttribute(objName, attribNameFirstLetterUpperCase);
				}
				else {
					value = mbeanServerConn.getAttribute(objName, attribNameFirstLetterLowerCase);
				}
			}
			catch (UndeclaredThrowableException ute) {
				// Rethrowing the unwrapped cause lets the catch clauses below classify it; for
				// example an IOException inside a proxy wrapper becomes IO Exception rather than
				// Other MBean exception.
				throw extractUndeclaredCause(ute);
			}
		} catch (MBeanException e) {
			JMXException jmxException = new JMXException(
					"Other MBean exception", e.getMessage(), e);
			throw jmxException;
		} catch (AttributeNotFoundException e) {
			JMXException jmxException = new JMXException(
					"Attribute not found", e.getMessage(), e);
			throw jmxException;
		} catch (InstanceNotFoundException e) {
			JMXException jmxException = new JMXException
					("MBean instance not found", e.getMessage(), e);
			throw jmxException;
		} catch (ReflectionException e) {
			JMXException jmxException = new JMXException
					("Reflection Exception", e.getMessage(), e);
			throw jmxException;
		} catch (IOException e) {
			JMXException jmxException = new JMXException
					("IO Exception", e.getMessage(), e);
			throw jmxException;
		} catch (Throwable t) {
			// Anything not matched above, runtime exceptions included, is wrapped as Other MBean
			// exception with the cause attached.
			JMXException jmxException = new JMXException
					("Other MBean exception", t.getMessage(), t);
			throw jmxException;
		}

        // Activity is stamped only on success, whereas the listing methods stamp before they
        // query.
        lastActivityTime = (new Date()).getTime() + serverTimeDiff;

		return value;
    }

	public Object getMBeanAttribute(String mbeanName, String attributeName)
			throws AuthenticationException, LoginModuleNotFoundException,
			AuthorizationException, JMXException 
	{
		ObjectName objName = null;
		try {
			objName = new ObjectName(mbeanName);
		} catch (MalformedObjectNameException e) {
			JMXException jmxException = new JMXException("Malformed MBean name", e.getMessage(), e);
			throw jmxException;
		}
		
		return getMBeanAttribute(objName, attributeName);
	}

	public MBeanInfo getMBeanInfo(ObjectName objName) throws JMXException {
		MBeanServerConnection mbeanServerConn = getMBeanServerConnection();
		if (mbeanServerConn == null) {
			return null;
		}
		
		MBeanInfo mbeanInfo = null;

		try {
			// Each checked JMX exception maps to its own JMXException label.
			mbeanInfo = mbeanServerConn.getMBeanInfo(objName);
		} catch (IOException e) {
			JMXException jmxException = new JMXException(
					"IO Exception", e.getMessage(), e);
			throw jmxException;
		} catch (InstanceNotFoundException e) {
			JMXException jmxException = new JMXException(
					"MBean instance not found", e.getMessage(), e);
			throw jmxException;
		} catch (IntrospectionException e) {
			JMXException jmxException = new JMXException(
					"Introspection Exception", e.getMessage(), e);
			throw jmxException;
		} catch (ReflectionException e) {
			JMXException jmxException = new JMXException(
					"Reflection Exception", e.getMessage(), e);
			throw jmxException;
		} catch (Exception e) {
			// Any other exception, a runtime one included, becomes Other MBean exception.
			JMXException jmxException = new JMXException(
					"Other MBean exception", e.getMessage(), e);
			throw jmxException;
		}

        lastActivityTime = (new Date()).getTime() + serverTimeDiff;

		return mbeanInfo;
	}

	public MBeanInfo getMBeanInfo(String mbeanName) throws JMXException {
		ObjectName objName = null;
		try {
			objName = new ObjectName(mbeanName);
		} catch (MalformedObjectNameException e) {
			JMXException jmxException = new JMXException("Malformed MBean name", e.getMessage(), e);
			throw jmxException;
		}

		return getMBeanInfo(objName);
	}
	
    /* (non-Javadoc)
	 * @see com.sybase.ua.AgentConnection#getProtocol()
	 */
	public String getProtocol()
	{
		return agentURL.getProtocol();
	}
	
    /* (non-Javadoc)
	 * @see com.sybase.ua.AgentConnection#getSessionID()
	 */
	public String getSessionID()
	{
		return sessionID;
	}
	
    /* (non-Javadoc)
	 * @see com.sybase.ua.AgentConnection#getSessionSecurityModules()
	 */
	public String[] getSessionSecurityModules()
			throws AuthenticationException, LoginModuleNotFoundException,
			AuthorizationException, JMXException
	{
        String[] moduleNames =
        	(String[]) invokeAgentServiceMethod("SecurityService", "getSessionSecurityModules",
        		new Object[] { getSessionID() }, new String[] { "java.lang.String" });
        return moduleNames;
    }
	
	/* (non-Javadoc)
	 * @see com.sybase.ua.AgentConnection#getTimeCreated()
	 */
	public long getTimeCreated()
	{
		return timeCreated;
	}

	/* (non-Javadoc)
	 * @see com.sybase.ua.AgentConnection#getUsername()
	 */
	public String getUsername()
	{
		return username;
	}

	public boolean hasAccess(String resourceURL, String permission)
			throws AuthenticationException, LoginModuleNotFoundException,
			AuthorizationException, JMXException
	{
    	// Primordial resources are allowed without a remote call. This check also stops hasAccess
    	// from recursing, because the calls below read SecurityService.started and invoke
    	// SecurityService.hasAccess, and each of those runs its own access check.
    	if (isPrimordialResource(resourceURL)) {
    		return true;
    	}
    	
    	// With no SecurityService MBean, access is denied by returning false, with a warning
    	// logged.
    	if (! isAgentServiceAvailable("SecurityService")) {
    		String msg = "Agent's security service not available. Access denied.";
			log.warn("Agent's security service not available. Access denied.");
    		return false;
    	}

    	// A SecurityService that exists but has not started is a hard AuthorizationException
    	// rather than a plain denial.
    	if (! isAgentServiceStarted("SecurityService")) {
    		String msg =
    			"Agent's security service installed but stopped. Deny all kinds of access.";
			throw new AuthorizationException(msg);
    	}

        // The session ID, resource URL and permission (read, write or execute) are sent to the
        // agent, and its Boolean answer decides the result.
        Boolean hasAccess = (Boolean) invokeAgentServiceMethod("SecurityService", "hasAccess",
        		new Object[] { getSessionID(), resourceURL, permission },
        		new String[] { "java.lang.String", "java.lang.String", "java.lang.String" });
        return hasAccess;
	}

	/**
	 * Invoke an operation on the plugin MBean with the given name.
	 * @param mbeanName			
	 * 	the MBean name to invoke the operation on
	 * @param methodName			
	 * 	the operation to be performed on the MBean
	 * @param paramValues			
	 * 	the operation parameters
	 * @param paramTypes		
	 * 	the parameter datatype names
	 * @throws AuthenticationException	
	 * 	exception related to user authentication
	 * @throws LoginModuleNotFoundException	
	 * 	exception related to Agent login module
	 * @throws AuthorizationException	
	 * 	exception related to session authorization
	 * @throws JMXException	
	 * 	thrown for other MBean server communication exceptions
	 * @return	an Object
	 */
	public Object invokeAgentPluginMethod(String mbeanName, String methodName,
			                          Object[] paramValues, String[] paramTypes)
	    throws AuthenticationException, AuthorizationException, LoginModuleNotFoundException,
	        JMXException
	{
		ObjectName objName = null;
		try {
			objName = new ObjectName(mbeanName);
		} catch (MalformedObjectNameException e) {
			JMXException jmxException = new JMXException("Malformed MBean name", e.getMessage(), e);
			throw jmxException;
		}
		
		// All three invoke wrappers end in invokeMBeanOperation, which holds the checks.
		return invokeMBeanOperation(objName, methodName, paramValues, paramTypes);
	}

	public Object invokeAgentPluginMethod(String pluginId, String pluginVersion, int instanceNumber,
			String methodName, Object[] paramValues, String[] paramTypes)
			throws AuthenticationException, AuthorizationException, LoginModuleNotFoundException,
			JMXException
	{
		ObjectName objName = null;
		try {
			objName = AgentClientUtil.getPluginObjectName(
					pluginId, pluginVersion, instanceNumber);
		} catch (MalformedObjectNameException e) {
			JMXException jmxException = new JMXException("Malformed MBean name", e.getMessage(), e);
			throw jmxException;
		}
		
		return invokeMBeanOperation(objName, methodName, paramValues, paramTypes);
	}
	
	public Object invokeAgentServiceMethod(String serviceId, String methodName,
			                               Object[] paramValues, String[] paramTypes)
	    throws AuthenticationException, AuthorizationException, LoginModuleNotFoundException,
	        JMXException
	{
		ObjectName objName = null;
		try {
			objName = AgentClientUtil.getServiceObjectName(serviceId);
		} catch (MalformedObjectNameException e) {
			JMXException jmxException = new JMXException("Malformed MBean name", e.getMessage(), e);
			throw jmxException;
		}
		
		return invokeMBeanOperation(objName, methodName, paramValues, paramTypes);
	}
	
    /* (non-Javadoc)
	 * @see com.sybase.ua.AgentConnection#invokeMBeanOperation(javax.management.ObjectName, java.lang.String, java.lang.Object[], java.lang.String[])
	 */
	public Object invokeMBeanOperation(ObjectName objName, String operationName,
				Object[] paramValues, String[] paramTypes)
			throws AuthenticationException, AuthorizationException, LoginModuleNotFoundException,
				JMXException
	{
		MBeanServerConnection mbeanServerConn = getMBeanServerConnection();
		if (mbeanServerConn == null) {
			return null;
		}

		// Existence is checked first, with a name query that needs no access check.
		if (! isMBeanAvailable(objName.toString())) {
			throw new JMXException("MBean instance not found", "MBean not found: " + objName.toString());
		}
		
		// The method check compares operation names only, so any overload with that name passes;
		// the exact signature is resolved by the server's invoke.
		if (! isMBeanMethodAvailable(objName.toString(), operationName)) {
			throw new JMXException("Method not found", "Method not found: " + operationName);
		}

    	// Make sure objName is valid
    	checkObjectName(objName);

		// Credential check
    	ResourceURL resURL =
    		ResourceURL.createResourceURL(ResourceURL.ResourceFieldType.METHOD,
    				objName, operationName, paramTypes);

    	// Execute permission is checked against a URL that includes the parameter types, so access
    	// can differ between overloads; the form from Pre30ResourceURL is tried second.
    	String permission = "execute";
    	if (! hasAccess(resURL.toString(), permission) &&
       		 ! hasAccess(Pre30ResourceURL.convertResourceURL(resURL), permission)) {
    		throw new AuthorizationException("User " + getUsername() +
                   " does not have " + permission + " access to resource " +
                   resURL.getResourcePath());
    	}

		Object returnObject = null;

		try {
			try {
				returnObject = mbeanServerConn.invoke(objName, operationName, paramValues, paramTypes);
			}
			catch (UndeclaredThrowableException ute) {
				throw extractUndeclaredCause(ute);
			}
		} catch (MBeanException e) {
			 // An MBeanException carries the server-side exception. Authentication and
			 // login-module failures are rethrown as themselves; any other target becomes a
			 // JMXException that keeps only its message.
			 Exception targetException = e.getTargetException();
			 if (targetException instanceof AuthenticationException) {
				 throw (AuthenticationException) targetException;
			 }
			 else if (targetException instanceof LoginModuleNotFoundException) {
				 throw (LoginModuleNotFoundException) targetException;
			 }
			 else throw new JMXException("Other MBean exception", targetException.getMessage());
     
		} catch (InstanceNotFoundException e) {
			JMXException jmxException = new JMXException(
					"MBean instance not found", e.getMessage(), e);
			throw jmxException;
		} catch (ReflectionException e) {
			JMXException jmxException = new JMXException(
					"Reflection Exception", e.getMessage(), e);
			throw jmxException;
		} catch (IOException e) {
			JMXException jmxException = new JMXException(
					"IO Exception", e.getMessage(), e);
			throw jmxException;
		} catch (Throwable t) {
			JMXException jmxException = new JMXException
					("Other MBean exception", t.getMessage(), t);
			throw jmxException;
		}

        // Activity is stamped only after a successful invoke.
        lastActivityTime = (new Date()).getTime() + serverTimeDiff;

		return returnObject;
	}

	public Object invokeMBeanOperation(String mbeanName, String operationName,
								Object[] params, String[] signatures)
			throws AuthenticationException, LoginModuleNotFoundException,
			AuthorizationException, JMXException 
	{
		ObjectName objName = null;
		try {
			objName = new ObjectName(mbeanName);
		} catch (MalformedObjectNameException e) {
			throw new JMXException("Malformed MBean name", e.getMessage());
		}
		return invokeMBeanOperation(objName, operationName, params, signatures);
	}

	public boolean isAgentPluginAvailable(String pluginId, String pluginVersion,
			int instanceNumber) throws AuthenticationException, AuthorizationException,
			JMXException
	{
		String mbeanName = AgentClientUtil.getPluginMBeanName(
				pluginId, pluginVersion, instanceNumber);
		// Checks existence only; the plugin may be present without being loaded.
		return isMBeanAvailable(mbeanName);
	}
	
	public boolean isAgentPluginLoaded(String mbeanName)
	    throws AuthenticationException, LoginModuleNotFoundException, AuthorizationException,
	        JMXException
	{
		// True only when the MBean exists and its loaded attribute, read with the usual access
		// check, is true; a missing MBean gives false rather than an error.
		if (isMBeanAvailable(mbeanName)) {
			Boolean pluginLoaded = (Boolean)
				getAgentPluginProperty(mbeanName, "loaded");
			if (pluginLoaded) {
				return true;
			}
		}
		return false;
	}

	public boolean isAgentPluginLoaded(String pluginId, String pluginVersion, int instanceNumber)
			throws AuthenticationException, LoginModuleNotFoundException, AuthorizationException,
					JMXException
	{
		String mbeanName = AgentClientUtil.getPluginMBeanName(
				pluginId, pluginVersion, instanceNumber);
		return isAgentPluginLoaded(mbeanName);
	}
	

	public boolean isAgentPluginMethodAvailable(String pluginId, String pluginVersion,
			int instanceNumber, String method)
	    throws AuthenticationException, AuthorizationException, JMXException
	{
		String mbeanName = AgentClientUtil.getPluginMBeanName(
				pluginId, pluginVersion, instanceNumber);
		// Matches the method by name only, as isMBeanMethodAvailable does.
		return isMBeanMethodAvailable(mbeanName, method);
	}
	
	public boolean isAgentServiceAvailable(String serviceId) throws JMXException
	{
		// A plain name query with no access check; hasAccess, createSession and destroySession use
		// it to decide whether security applies at all.
		String mbeanName = AgentClientUtil.getServiceMBeanName(serviceId);
		return isMBeanAvailable(mbeanName);
	}
	
	public boolean isAgentServiceMethodAvailable(String serviceId, String method)
	    throws AuthenticationException, AuthorizationException, JMXException
	{
		String mbeanName = AgentClientUtil.getServiceMBeanName(serviceId);
		return isMBeanMethodAvailable(mbeanName, method);
	}

	public boolean isAgentServiceStarted(String serviceId)
	    throws AuthenticationException, LoginModuleNotFoundException, AuthorizationException,
	        JMXException
	{
		String mbeanName = AgentClientUtil.getServiceMBeanName(serviceId);
		
		// A missing service MBean gives false; an existing one answers from its started attribute,
		// read with a read-access check.
		if (isMBeanAvailable(mbeanName)) {
			Boolean serviceStarted = (Boolean)
				getAgentServiceProperty(serviceId, "started");
			if (serviceStarted) {
				return true;
			}
		}
		return false;
	}

	/* (non-Javadoc)
	 * @see com.sybase.ua.AgentConnection#isConnected()
	 */
	public boolean isConnected()
	{
		return connected;
	}
	
	public boolean isSecureConnection()
	{
		return secureConnection;
	}

	public boolean isTimedOut()
	{
		return timedOut;
	}

	/**
	 * @param authorizationKey
	 * @param signature
	 */
	@Deprecated
	public void login(char[] authorizationKey, char[] signature)
		throws AuthenticationException, LoginModuleNotFoundException,
		AuthorizationException, JMXException {
		
		// Logs the existing session in with key and signature, then refreshes the cached username
		// from the agent.
		invokeAgentServiceMethod("SecurityService", "login",
				new Object[] { getSessionID(), authorizationKey, signature },
				new String[] { "java.lang.String", "[C", "[C" });
		retrieveUsername();
	}

	public void login(Map<String, Object> credentialMap)
			throws AuthenticationException, LoginModuleNotFoundException,
			AuthorizationException, JMXException
	{
		// A null map logs in as anonymous with a null password.
		if (credentialMap == null) {
			login("anonymous", null);
			return;
		}

		String username = (String) credentialMap.get("username");
		char[] password = (char[]) credentialMap.get("password");
		char[] authorizationKey = (char[]) credentialMap.get("authorizationkey");
		char[] signature = (char[]) credentialMap.get("signature");

		// A username wins over an authorization key, and with neither present nothing is sent.
		if (username != null) {
        	login(username, password);
		}
        else if (authorizationKey != null) {
            login(authorizationKey, signature);
        }
	}

	public void login(String username, char[] password)
			throws AuthenticationException, LoginModuleNotFoundException,
			AuthorizationException, JMXException {

		Object passwd = null;

		// Unlike connect, anonymity is decided from the argument, not from the stored username.
		if ("anonymous".equals(username)) {
			passwd = password;
		}
		else {
			// Same encryption rule as connect: only a secure connection to an agent of version
			// 1.5.0 or newer gets a SecureObject.
			if (isSecureConnection() && ! isServerVersionOlderThan("1.5.0")) {
				try {
					passwd = new SecureObject(password, getEncryptionAlgorithm(),
							getCipherProviderClass());
				}
				catch (Exception e) {
					throw new AuthenticationException("Failed to encrypt password. " + e.getMessage());
				}
			}
			else {
				passwd = password;
			}
		}
		
		// The declared parameter type follows the runtime class, so the server picks the matching
		// login overload: a char[] gives [C, a SecureObject gives its class name, and null falls
		// back to [C.
		String passwordType = "[C";
		if (passwd != null) {
			passwordType = passwd.getClass().getName();
		}
		
		invokeAgentServiceMethod("SecurityService", "login",
				new Object[] { getSessionID(), username, passwd },
				new String[] { "java.lang.String", "java.lang.String", passwordType });
		// After a successful login the username reflects the identity the agent now reports for
		// the session.
		retrieveUsername();
	}

    public void logout()
    {
        // A failure is logged and swallowed and leaves username unchanged. After a successful
        // logout the name is read again from the agent.
        try {
        	invokeAgentServiceMethod("SecurityService", "logout",
        			new Object[] { getSessionID() },
        			new String[] { "java.lang.String" });
        	retrieveUsername();
        } catch (AgentConnectionException e) {
			log.error(e.toString());
        }
    }

	/* (non-Javadoc)
	 * @see com.sybase.ua.AgentConnection#queryMBeans(javax.management.ObjectName,
	 * javax.management.QueryExp)
	 */
	public Set<ObjectName> queryMBeans(ObjectName objNamePattern, QueryExp query) throws JMXException
	{
        if (isTimedOut()) {
            throw new JMXException("Connection timed out", "Agent connection is timed out.");
        }
        
        lastActivityTime = (new Date()).getTime() + serverTimeDiff;
        
		MBeanServerConnection mbeanServerConn = getMBeanServerConnection();
		if (mbeanServerConn == null) {
			return null;
		}

		Set<ObjectName> result = null;
		
		try {
			// The pattern and query go to the server unchanged, and the server's result set is
			// returned as is.
			result = mbeanServerConn.queryNames(objNamePattern, query);
			return result;
		} catch (IOException e) {
			JMXException jmxException = new JMXException(
					"IO Exception", e.getMessage(), e);
			throw jmxException;
		}
	}

	/* (non-Javadoc)
	 * @see com.sybase.ua.AgentConnection#queryMBeans(java.lang.String,
	 * javax.management.QueryExp)
	 */
	public Set<ObjectName> queryMBeans(String mbeanNamePattern, QueryExp query) throws JMXException
	{
		ObjectName objNamePattern = null;
		try {
			objNamePattern = new ObjectName(mbeanNamePattern);
		} catch (MalformedObjectNameException e) {
			JMXException jmxException = new JMXException(
					"Malformed MBean name", e.getMessage(), e);
			throw jmxException;
		}
		
		return queryMBeans(objNamePattern, query);
	}

	public void reloadACLCache()
			throws AuthenticationException, LoginModuleNotFoundException,
			AuthorizationException, JMXException
	{
    	// Sends only the session ID, and is subject to execute access like any other operation.
    	invokeAgentServiceMethod("SecurityService", "reloadACLCache",
    			new Object[] { getSessionID() },
    			new String[] { "java.lang.String" });
	}

	public void removeConnectionListener(ConnectionListener listener)
	{
        if (connectionListenerHook != null) {
            try {
            	// Mirrors addConnectionListener: the call is skipped for older agents and any
            	// exception is swallowed.
            	if (! isServerVersionOlderThan("1.5.0")) {
            		((AgentConnectionListenerImpl) connectionListenerHook).removeConnectionListener(
            				listener);
            	}
            }
            catch (Exception e) {}
        }
	}

    public void retrieveUsername() throws AuthenticationException,
    		LoginModuleNotFoundException, AuthorizationException, JMXException
    {
    	// Replaces the local name with the agent's answer for this session, which need not be the
    	// name passed to connect.
    	username = (String) invokeAgentServiceMethod("SecurityService", "getUsername",
    			new Object[] { getSessionID() },
		    	new String[] { "java.lang.String" });
    }

	/**
	 * @param pluginId	
	 * 		the plugin Id
	 * @param pluginVersion	
	 * 		the plugin version
	 * @param instanceNumber	
	 * 		the plugin instance number
	 * @param propertyName	
	 * 		the plugin property name
	 * @param propertyValue	
	 * 		the property value to set
	 * @throws AuthenticationException	
	 * 		exception related to user authentication
	 * @throws LoginModuleNotFoundException	
	 * 		exception related to Agent login module
	 * @throws AuthorizationException	
	 * 		exception related to session authorization
	 * @throws JMXException	
	 * 		thrown for other MBean server communication exceptions
	 */
	public void setAgentPluginProperty(String pluginId, String pluginVersion, int instanceNumber,
		String propertyName, Object propertyValue)
	    throws AuthenticationException, LoginModuleNotFoundException, AuthorizationException,
	        JMXException
	{
		ObjectName objName = null;
		try {
			objName = AgentClientUtil.getPluginObjectName(pluginId, pluginVersion, instanceNumber);
		} catch (MalformedObjectNameException e) {
			JMXException jmxException = new JMXException("Malformed MBean name", e.getMessage(), e);
			throw jmxException;
		}

		// Goes through setMBeanAttribute with its name, first-letter and write-access rules.
		setMBeanAttribute(objName, propertyName, propertyValue);
	}

	/**
	 * @param serviceId	
	 * 		the service Id
	 * @param propertyName	
	 * 		the service property name
	 * @param propertyValue	
	 * 		the property value to set
	 * @throws AuthenticationException	
	 * 		exception related to user authentication
	 * @throws LoginModuleNotFoundException	
	 * 		exception related to Agent login module
	 * @throws AuthorizationException	
	 * 		exception related to session authorization
	 * @throws JMXException	
	 * 		thrown for other MBean server communication exceptions
	 */
	public void setAgentServiceProperty(String serviceId, String propertyName, Object propertyValue)
	    throws AuthenticationException, LoginModuleNotFoundException, AuthorizationException,
	        JMXException
	{

		ObjectName objName = null;
		try {
			objName = AgentClientUtil.getServiceObjectName(serviceId);
		} catch (MalformedObjectNameException e) {
			JMXException jmxException = new JMXException("Malformed MBean name", e.getMessage(), e);
			throw jmxException;
		}
		
		setMBeanAttribute(objName, propertyName, propertyValue);
	}

	public void setCipherProviderClass(String cipherProviderClass)
	{
		this.cipherProviderClass = cipherProviderClass;
	}

	public void setClientConnectionTimeout(long clientConnectionTimeout)
	{
		// Read at each username connect and copied to the temporary connection used for version
		// checks.
		this.clientConnectionTimeout = clientConnectionTimeout;
	}

	/**
	 * Synchronized so that a write from the connect worker thread is visible to other callers that
	 * also take this lock.
	 */
	synchronized public void setConnected(boolean connected)
	{
		this.connected = connected;
	}

	public void setConnectionCleanupHook(ConnectionCleanupHook hook)
	{
		this.connectionCleanupHook = hook;
	}
	
	public void setEncryptionAlgorithm(String encryptionAlgorithm)
	{
		this.encryptionAlgorithm = encryptionAlgorithm;
	}

	public void setMBeanAttribute(ObjectName objName, String attributeName,
			Object attributeValue)
			throws AuthenticationException, LoginModuleNotFoundException,
			AuthorizationException, JMXException 
	{
        // Unlike getMBeanAttribute, this checks the timed-out flag and stamps activity up front,
        // before any remote call.
        if (isTimedOut()) {
            throw new JMXException("Connection timed out", "Agent connection is timed out.");
        }
		lastActivityTime = (new Date()).getTime() + serverTimeDiff;

    	boolean isStandardMBean = true;
    	
    	MBeanInfo mbeanInfo = getMBeanInfo(objName);
    	if (mbeanInfo instanceof ModelMBeanInfoSupport) {
    		isStandardMBean = false;
    	}
    	
    	// Make sure objName is valid
    	checkObjectName(objName);

    	// Same first-letter rule as the read path; count becomes Count for a standard MBean and
    	// stays count for a model MBean.
    	String attribNameFirstLetterLowerCase =
    		attributeName.substring(0, 1).toLowerCase() + attributeName.substring(1);
    	String attribNameFirstLetterUpperCase =
    	    attributeName.substring(0, 1).toUpperCase() + attributeName.substring(1);

    	// Credential check
    	String permission = "write";
        // Needs write permission under either the current or the Pre30ResourceURL form of the
        // resource URL.
        ResourceURL resURL =
            ResourceURL.createResourceURL(objName, attributeName);
        if (! hasAccess(resURL.toString(), permission) &&
       		 ! hasAccess(Pre30ResourceURL.convertResourceURL(resURL), permission)) {
           throw new AuthorizationException("User " + getUsername() +
                   " does not have " + permission + " access to resource " +
                   resURL.getResourcePath());
        }

		MBeanServerConnection mbeanServerConn = getMBeanServerConnection();
		if (mbeanServerConn == null) {
			return;
		}
		
		Attribute attribute = null;
		if (isStandardMBean) {
			// The Attribute carries the adjusted name and the value unchanged; the value must be
			// serializable to cross the RMI connection.
			attribute = new Attribute(attribNameFirstLetterUpperCase, attributeValue);
		}
		else {
			attribute = new Attribute(attribNameFirstLetterLowerCase, attributeValue);
		}

		try {
			try {
				mbeanServerConn.setAttribute(objName, attribute);
			}
			catch (UndeclaredThrowableException ute) {
				// Unwrapping lets the catch clauses below classify the real cause.
				throw extractUndeclaredCause(ute);
			}
		} catch (InvalidAttributeValueException e) {
			JMXException jmxException = new JMXException("Invalid attribute value",
						e.getMessage(), e);
	    	throw jmxException;
		} catch (MBeanException e) {
			JMXException jmxException = new JMXException("Other MBean exception",
					e.getMessage(), e);
	    	throw jmxException;
		} catch (AttributeNotFoundException e) {
			JMXException jmxException = new JMXException("Attribute not found",
					e.getMessage(), e);
	    	throw jmxException;
		} catch (InstanceNotFoundException e) {
			JMXException jmxException = new JMXException("MBean instance not found",
					e.getMessage(), e);
	    	throw jmxException;
		} catch (ReflectionException e) {
			JMXException jmxException = new JMXException("Reflection Exception",
					e.getMessage(), e);
	    	throw jmxException;
		} catch (IOException e) {
			JMXException jmxException = new JMXException("IO Exception",
					e.getMessage(), e);
	    	throw jmxException;
		} catch (Throwable t) {
			// Anything not matched above is wrapped as Other MBean exception with its cause.
			JMXException jmxException = new JMXException("Other MBean exception",
					t.getMessage(), t);
			throw jmxException;
		}
	}

	public void setMBeanAttribute(String mbeanName, String attributeName,
			Object attributeValue)
			throws AuthenticationException, LoginModuleNotFoundException,
			AuthorizationException, JMXException 
	{
		ObjectName objName = null;
		try {
			objName = new ObjectName(mbeanName);
		} catch (MalformedObjectNameException e) {
			JMXException jmxException = new JMXException("Malformed MBean name", e.getMessage(), e);
			throw jmxException;
		}
		setMBeanAttribute(objName, attributeName, attributeValue);
	}

	public void setSecureConnection(boolean secureConnection)
	{
		this.secureConnection = secureConnection;
	}

	public void setTimedOut(boolean timedOut)
	{
		this.timedOut = timedOut;
	}

	synchronized protected void createAgentInfo() throws AuthenticationException,
			LoginModuleNotFoundException, AuthorizationException, JMXException
	{
		// Prefers the agent's single agentInfo attribute. Any failure, an access denial included,
		// is logged, and the info is rebuilt from individual attributes, whose own failures are
		// not caught.
		try {
			agentInfo = (AgentInfo) getAgentServiceProperty("Agent",
					"agentInfo");
		} catch (Exception e) {
			
			log.error(e.getMessage());
			
			createAgentInfoV0_6_1_20();
		}
	}
	
	synchronized protected void createSession(char[] authorizationKey, char[] signature)
		throws AuthenticationException, LoginModuleNotFoundException, AuthorizationException,
				JMXException
	{

    	// Without a SecurityService MBean, the connection goes ahead as anonymous with no session
    	// ID.
    	if (! isAgentServiceAvailable("SecurityService")) {
    		log.debug("Agent's security service not installed. Allow all connections to pass through.");
    		username = "anonymous";
    		return;
    	}

    	// A SecurityService that exists but has not started refuses every connection.
    	if (! isAgentServiceStarted("SecurityService")) {
    		String msg =
    			"Agent's security service installed but stopped. Deny all connections.";
			throw new AuthenticationException(msg);
    	}
		
        // The client details go with the session request so the agent can record where the session
        // comes from.
        Map<String, Object> clientEnv = getClientEnv();

		// The returned session ID becomes the first argument of later SecurityService calls, and
		// the username is then taken from the agent.
		sessionID = (String) invokeAgentServiceMethod("SecurityService", "createSession",
				new Object[] { authorizationKey, signature, clientEnv },
				new String[] { "[C", "[C", "java.util.Map" });
		
		retrieveUsername();
	}

	synchronized protected void createSession(String username, Object password)
	throws AuthenticationException, AuthorizationException, LoginModuleNotFoundException,
		JMXException
	{
    	// The same rule as the key-based createSession: no SecurityService means anonymous with no
    	// session, and a stopped one refuses the connection.
    	if (! isAgentServiceAvailable("SecurityService")) {
    		log.debug("Agent's security service not installed. Allow all connections to pass through.");
    		this.username = "anonymous";
    		return;
    	}

    	if (! isAgentServiceStarted("SecurityService")) {
    		String msg =
    			"Agent's security service installed but stopped. Deny all connections.";
			throw new AuthenticationException(msg);
    	}

        Map<String, Object> clientEnv = getClientEnv();
        
        String method = "createSession";
        
    	// As in login, the runtime class picks the server overload: a char[] gives [C, a
    	// SecureObject gives its class name, and null defaults to [C. These match the primordial
    	// createSession signatures.
    	String passwordType = "[C";
    	if (password != null) {
    		passwordType = password.getClass().getName();
    	}
    	
		// The session ID is stored before retrieveUsername, because that call passes it.
		sessionID = (String) invokeAgentServiceMethod("SecurityService", method,
				new Object[] { username, password, clientEnv },
				new String[] { "java.lang.String", passwordType, "java.util.Map" });
		
		retrieveUsername();
	}

	protected boolean isMBeanAvailable(String mbeanName) throws JMXException {

		ObjectName objNamePattern = null;
		try {
			objNamePattern = new ObjectName(mbeanName);
		} catch (MalformedObjectNameException e) {
			throw new JMXException("Malformed MBean name", e.getMessage());
		}

		MBeanServerConnection mbeanServerConn = getMBeanServerConnection();
		if (mbeanServerConn == null) {
			return false;
		}
		
		Set<ObjectName> namesset = null;

		try {
			// The name is used as a query pattern, so a wildcard such as AgentPlugin:* gives true
			// when at least one MBean matches; no access check is made.
			namesset = mbeanServerConn.queryNames(objNamePattern, null);
		} catch (IOException e) {
			throw new JMXException("IO Exception", e.getMessage());
		}

        lastActivityTime = (new Date()).getTime() + serverTimeDiff;

		if (namesset != null && ! namesset.isEmpty()) {
			return true;
		}
		else return false;
	}
	
	protected boolean isMBeanMethodAvailable(String mbeanName, String method)
	    throws JMXException
	{

		ObjectName objName = null;
		try {
			objName = new ObjectName(mbeanName);
		} catch (MalformedObjectNameException e) {
			throw new JMXException("Malformed MBean name", e.getMessage());
		}

		MBeanServerConnection mbeanServerConn = getMBeanServerConnection();
		if (mbeanServerConn == null) {
			return false;
		}
		
		MBeanInfo mbeanInfo = null;
		boolean methodAvailable = false;
		
		try {
			// Scans the operation list for a matching name only; parameter signatures are ignored.
			mbeanInfo = mbeanServerConn.getMBeanInfo(objName);
			
			MBeanOperationInfo[] operationInfos = mbeanInfo.getOperations();
			for (MBeanOperationInfo operationInfo : operationInfos)
			{
				if (method.equals(operationInfo.getName())) {
					methodAvailable = true;
					break;
				}
			}
		} catch (InstanceNotFoundException e) {
			throw new JMXException("MBean instance not found", e.getMessage());
		} catch (IntrospectionException e) {
			throw new JMXException("Introspection Exception", e.getMessage());
		} catch (ReflectionException e) {
			throw new JMXException("Reflection Exception", e.getMessage());
		} catch (IOException e) {
			throw new JMXException("IO Exception", e.getMessage());
		}

        lastActivityTime = (new Date()).getTime() + serverTimeDiff;

		return methodAvailable;
	}

	protected boolean isServerVersionOlderThan(String version)
			throws AuthenticationException, AuthorizationException,
			JMXException
	{
		// Starts as older, so a version that cannot be learned counts as older and the features
		// gated on a newer agent stay off.
		boolean older = true;

		AgentInfo agentServerInfo = null;

		// Cached info avoids a remote call. Otherwise a live connection that has not timed out is
		// asked, and errors there are ignored.
		if (agentInfo != null) {
			agentServerInfo = agentInfo;
		}
		else {
			try {
				if (isConnected() && ! isTimedOut()) {
					agentServerInfo = getAgentInfo();
				}
			}
			catch (Exception ex) {
				// Ignore
			}
		}

		// Fall back to a temporary anonymous connection to read the agent info
		if (agentServerInfo == null) {
			AgentConnection aconn = null;
			try {
				// The fallback connection uses the same URL and client timeout and is closed right
				// after reading. What it reads is not stored in agentInfo, so each call repeats it
				// until agentInfo is set.
				aconn = com.sybase.ua.AgentConnectionFactory.createAgentConnection(
						getAgentURLAsString());
				aconn.setClientConnectionTimeout(getClientConnectionTimeout());
				aconn.connect();
				agentServerInfo = aconn.getAgentInfo();
				aconn.disconnect();
			}
			catch (Exception e) {
				// Ignore, but leave no connection open
				closeQuietly(aconn);
			}
		}

		if (agentServerInfo != null) {
			// versionDiff stays -1 when either version cannot be parsed, so a malformed version
			// also counts as older.
			int versionDiff = -1;

			try {
				Version agentVersion = Version.createVersion(agentServerInfo.getVersion());
				Version givenVersion = Version.createVersion(version);
				versionDiff = agentVersion.compare(givenVersion);
			}
			catch (MalformatVersionException ex) {
				log.error(ex.getCause());
			}

			// Only a negative comparison counts as older; zero or a positive result means the
			// agent is at least the given version.
			if (versionDiff < 0) {
				older = true;
			}
			else {
				older = false;
			}
		}

		return older;
	}

	synchronized protected void setupConnectionListenerHook()
			throws AuthenticationException, AuthorizationException, LoginModuleNotFoundException,
					JMXException
	{
		// Without a URL or a hook there is nothing to register, so the method returns without
		// error.
		if (agentURL == null) {
			return;
		}

		String protocol = agentURL.getProtocol();

		if (connectionListenerHook == null) {
			return;
		}

		((AgentConnectionListenerImpl) connectionListenerHook).init(this);

		// The hook is initialised with this connection before it is registered. For rmi URLs it is
		// passed to the RMIService addConnectionListener operation, declared as the
		// AgentConnectionListener type, and a missing RMIService is an error. Other protocols
		// leave the hook initialised but unregistered.
		if (protocol.equals("rmi")) {
			if (! isAgentServiceAvailable(RMI_SERVICE_ID)) {
				throw new JMXException("Service is not started",
						"RMI Service not available. ");
			}
			// Goes through invokeMBeanOperation, so the execute-access check applies to the
			// registration.
			invokeAgentServiceMethod(RMI_SERVICE_ID, "addConnectionListener",
					new Object[] { connectionListenerHook },
					new String[] { AgentConnectionListener.class.getName() });
		}
	}
	
	/**
	 * @param objectNameString
	 * @return the plugin ID, plugin Version and plugin instance portion of the agent plugin object name
	 * @throws AgentPluginException
	 */
	protected String [] splitPluginObjectNameString(String objectNameString)
	throws AgentPluginException {
    	if (objectNameString == null) {
    		throw new AgentPluginException(
    				MessageFormat.format(INVALID_PLUGIN_OBJECT_NAME_FORMAT_MSG, objectNameString));
    	}
    	
    	// Foo_1.0_2 splits into Foo, 1.0 and 2. split drops trailing empty parts, so Foo_1.0_
    	// gives two parts and is rejected.
    	String [] splitOName = objectNameString.split("_");
    	
    	if (splitOName.length != 3) {
			throw new AgentPluginException(
					MessageFormat.format( INVALID_PLUGIN_OBJECT_NAME_FORMAT_MSG, objectNameString));
    	}
    	
        // The string was split on underscores, so no part contains one; the id may hold letters,
        // digits, dots and hyphens.
        if ( !splitOName[0].matches("[\\w\\.\\-]+") ) {
        	throw new AgentPluginException(
        			MessageFormat.format( INVALID_PLUGIN_OBJECT_NAME_FORMAT_MSG, objectNameString) +
        			"Plugin ID portion of name is invalid.  It must be of the form \"[\\w\\.\\-]+\"" );
        }

        // The version needs at least two characters starting with a digit: 1.0 and 10 pass, while
        // a lone 1, or an empty part such as the middle of Foo__1, fails.
        if ( !splitOName[1].matches("\\d+[\\.\\d]+") ) {
        	throw new AgentPluginException(
        			MessageFormat.format( INVALID_PLUGIN_OBJECT_NAME_FORMAT_MSG, objectNameString) +
        			"Version portion of name is invalid.  It must be of the form \"\\d+[\\.\\d]+\"" );
        }

        // The instance must be digits only, so a sign or spaces are rejected.
        if ( !splitOName[2].matches("\\d+") ) {
        	throw new AgentPluginException(
        			MessageFormat.format( INVALID_PLUGIN_OBJECT_NAME_FORMAT_MSG, objectNameString) +
       				"Instance portion of name is invalid.  It must be numeric.");
        }

        return splitOName;
	}
	
	private void checkObjectName(ObjectName objName) throws JMXException
	{
		// Only the AgentService and AgentPlugin domains may be read, written or invoked through
		// the checked methods. A service name must have a non-blank name key.
		if (objName.getDomain().equals("AgentService")) {
			String serviceId = objName.getKeyProperty("name");
			if (serviceId == null || serviceId.trim().equals("")) {
				throw new JMXException("Malformed MBean name", 
						"Invalid service MBean name: " + objName.toString() +
						". It must conform to the format " + "AgentService" + ":" +
						"name" + "=<serviceId>");
			}
		}
		else if (objName.getDomain().equals("AgentPlugin")) {
			String id_version_instance = objName.getKeyProperty("name");
			if ( (id_version_instance == null) || (id_version_instance.trim().equals("")) ) {
				throw new JMXException("Malformed MBean name",
						"Invalid plugin MBean name: " + objName.toString() +
						". It must conform to the format " + "AgentPlugin" + ":" +
						"name" + "=<id>_<version>_<instance>");
			}

			// A looser check than splitPluginObjectNameString: it needs an underscore after the
			// first character and a distinct last underscore. Foo_1.0_2 passes with indexes 3 and
			// 7, Foo_2 fails because both indexes are 3, and _a_b fails because the first index is
			// 0.
			int idx1 = id_version_instance.indexOf("_");
			if (idx1 <= 0) {
		        throw new JMXException("Malformed MBean name", 
		        		"Invalid plugin MBean name field: " + id_version_instance +
		        		". It must have the format of id_version_instance");
		    }

		    int idx2 = id_version_instance.lastIndexOf("_");
		    if (idx2 <= 0 || idx2 <= idx1) {
		        throw new JMXException("Malformed MBean name", 
		        		"Invalid plugin MBean name field: " + id_version_instance +
		        		". It must have the format of id_version_instance");
		    }
		}
	    else {
			// Any other domain is refused as Access denied before any permission lookup.
			throw new JMXException("Access denied",
					"Permission denied to access MBean domain " + objName.getDomain());
	    }
	}

    /**
     * Disconnects a temporary connection, if there is one, ignoring any error.
     */
    private static void closeQuietly(AgentConnection aconn)
    {
    	try {
    		if (aconn != null) {
    			aconn.disconnect();
    		}
    	}
    	catch (Exception e) {}
    }

    private void closeJMXConnector()
    {
    	// When no connector is open, nothing happens.
    	if (jmxConn != null) {
    		try {
    			jmxConn.close();
    		}
    		catch (IOException e) {}
    		// Set to null even when close threw, so later calls report Connection lost rather than
    		// reuse a connector that may be half closed.
    		jmxConn = null;
    	}
    }

	/**
	 * Builds the agent info from the individual agent service properties.
	 * 
	 * @throws AuthenticationException
	 * @throws LoginModuleNotFoundException
	 * @throws AuthorizationException
	 * @throws JMXException
	 */
	private void createAgentInfoV0_6_1_20()
			throws AuthenticationException, LoginModuleNotFoundException,
			AuthorizationException, JMXException
	{
		String agentServiceId = "Agent";
		String rmiServiceId = RMI_SERVICE_ID;
		
	    // Version, BuildNumber, Host, AgentHome and the RMI Port are required here, and a failure
	    // reading any of them propagates. The capitalised names are adjusted per MBean type by
	    // getMBeanAttribute.
	    String version =
	    	(String) getAgentServiceProperty(agentServiceId, "Version");
	    String buildNumber =
	    	(String) getAgentServiceProperty(agentServiceId, "BuildNumber");
	    String host =
	    	(String) getAgentServiceProperty(agentServiceId, "Host");
	    String agentHome =
	    	(String) getAgentServiceProperty(agentServiceId, "AgentHome");
	    Date timeStarted = null;
		try {
			// TimeStarted is optional; a failure leaves it null.
			timeStarted = (Date) getAgentServiceProperty(agentServiceId, "TimeStarted");
		} catch (Exception e) {
			// Ignore
		}
	    String rmiPort =
	    	(String) getAgentServiceProperty(rmiServiceId, "Port");

	    String osName = null;
	    String osVersion = null;
	    String osArch = null;
	    
	    List<PluginInfo> pluginInfos = new ArrayList<PluginInfo>(1);
	    List<ServiceInfo> serviceInfos = new ArrayList<ServiceInfo>(1); 

	    // The three OS attributes share one try, so a failure on OSName also leaves OSVersion and
	    // OSArchitecture null.
	    try {
	    	osName = (String) getAgentServiceProperty(agentServiceId, "OSName");
	    	osVersion = (String) getAgentServiceProperty(agentServiceId, "OSVersion");
	    	osArch = (String) getAgentServiceProperty(agentServiceId, "OSArchitecture");
	    }
		catch (Exception e) {
			// Ignore
		}
		
	    
	    // The plugin and service lists are passed empty.
	    agentInfo = new AgentInfo(host, version, buildNumber, timeStarted, rmiPort, agentHome,
	    		osName, osVersion, osArch, pluginInfos, serviceInfos);
	}

	private Map<String, Object> createCredentialMap(char[] authorizationKey, char[] signature)
	{
		Map<String, Object> credentials = new HashMap<String, Object>();

		// Only non-null values are added, so an absent key or signature is simply missing from the
		// map the server reads.
		if (authorizationKey != null) {
			credentials.put("com.sybase.ua.security.authorization.key", authorizationKey);
		}

		if (signature != null) {
			credentials.put("com.sybase.ua.security.signature", signature);
		}

		return credentials;
	}

	private Map<String, Object> createCredentialMap(String username, Object password)
	{
		Map<String, Object> credentials = new HashMap<String, Object>();

		// Only non-null values are added; the password may be a char[] or a SecureObject.
		if (username != null) {
			credentials.put("com.sybase.ua.security.username", username);
		}

		if (password != null) {
			credentials.put("com.sybase.ua.security.password", password);
		}

		return credentials;
	}
	
	private void destroySession() throws AuthenticationException,
			LoginModuleNotFoundException, AuthorizationException, JMXException
	{
		// Without a SecurityService MBean the call is skipped and the session ID and username are
		// left as they are.
		if (isAgentServiceAvailable("SecurityService")) {
			invokeAgentServiceMethod("SecurityService", "destroySession",
					new Object[] { sessionID },
					new String[] { "java.lang.String" });
			// Cleared only after the remote call succeeds; if it throws, both fields keep their
			// values.
			sessionID = null;
			username = null;
		}
	}

	private Throwable extractUndeclaredCause(UndeclaredThrowableException ute)
	{
		// Starts from the wrapped throwable, not from the outer wrapper.
		Throwable t = ute.getUndeclaredThrowable();

		Throwable te = null;
		// Moves down through nested wrappers until it reaches one that is not a wrapper. A wrapper
		// with no cause is returned as it is, and a wrapper around a wrapper around an IOException
		// yields the IOException.
		while (t != null && t instanceof UndeclaredThrowableException) {
			te = ((UndeclaredThrowableException) t).getUndeclaredThrowable();
			if (te == null) break;
			t = te;
		}

		return t;
	}
	
	private Map<String, Object> getClientEnv()
	{
		Map<String, Object> clientEnv = new HashMap<String, Object>();

        try {
            // The client host's canonical name; if the lookup fails, the key is left out.
            String localhost = InetAddress.getLocalHost().getCanonicalHostName();
            clientEnv.put("com.sybase.ua.client.address", localhost);
        } catch (Exception e) {}

        String osName = System.getProperty("os.name");
        String osArch = System.getProperty("os.arch");
        String osVer = System.getProperty("os.version");
        // OS name, version and architecture are joined with single spaces into one value.
        clientEnv.put("com.sybase.ua.client.os", osName + " " + osVer + " " + osArch);

        String osUser = System.getProperty("user.name");
        clientEnv.put("com.sybase.ua.client.os.username", osUser);

        // Encryption details go only for non-anonymous users on agents of version 1.5.0 or newer.
        // There, the secure flag is sent as a Boolean either way, and the algorithm and provider
        // only when it is true. Errors from the version check are logged and the map is returned
        // without these entries.
        if (! isAnonymousUser()) {
            try {
            	if (! isServerVersionOlderThan("1.5.0")) {
            		clientEnv.put("secure.connection", new Boolean(isSecureConnection()));
            		if (isSecureConnection()) {
                		clientEnv.put("encryption.algorithm", getEncryptionAlgorithm());
                		clientEnv.put("cipher.provider.class", getCipherProviderClass());
            		}
            	}
            }
            catch (Exception e) {
        		log.error(e.getMessage());
            }
        }

		return clientEnv;
	}

	/**
	 * Get the MBeanServerConnection from the connected session.
	 * 
	 * @return the MBeanServerConnection
	 * @throws JMXException 
	 */
	private MBeanServerConnection getMBeanServerConnection() throws JMXException {
        // The timeout is checked before the connector, so an instance that is both timed out and
        // disconnected reports the timeout.
        if (isTimedOut()) {
            throw new JMXException("Connection timed out", "Agent connection is timed out.");
        }

		// A null connector means connect never succeeded or closeJMXConnector has run.
		if (jmxConn == null) {
			throw new JMXException("Connection lost", "JMX Connector is lost.");
		}

		try {
			return jmxConn.getMBeanServerConnection();
		} catch (IOException e) {
            throw new JMXException(
            		"Failed to connect to the agent server",
            		"Failed to get MBeanServerConnection. " +
            		e.getMessage());
		}
	}
	
	private void handShake() throws JMXException
	{
		AgentInfo agentServerInfo = null;
		AgentConnection aconn = null;
		
		try {
			// Uses its own anonymous connection without this instance's client timeout. Any
			// failure is logged and the connection closed quietly, leaving agentServerInfo null.
			aconn = com.sybase.ua.AgentConnectionFactory.createAgentConnection(getAgentURLAsString());
			aconn.connect();
			agentServerInfo = aconn.getAgentInfo();
			aconn.disconnect();
		}
		catch (Exception e) {
			log.warn("Failed to obtain an anonymous connection: " + e.getMessage(), e);
			closeQuietly(aconn);
		}

		// Without agent info there is nothing to learn the cipher settings from, so the secure
		// connect is refused.
		if (agentServerInfo == null) {
			throw new JMXException("Cannot create secure connection.",
					"Handshake failed: Unable to retrieve AgentInfo anonymously");
		}

		// The agent must list a SecurityService, whose discovery properties supply the algorithm
		// and provider.
		ServiceInfo securityServiceInfo = agentServerInfo.getServiceInfo(
				"SecurityService");

		if (securityServiceInfo == null) {
			throw new JMXException("Cannot create secure connection.",
				"Agent server does not have security service installed. Cannot make secure connection.");
		}

		String algorithm = (String) securityServiceInfo.getDiscoveryProperty("encryptionAlgorithm");
		String provider = (String) securityServiceInfo.getDiscoveryProperty("cipherProviderClass");

		// CipherTool validates both values before they are stored, so a bad advertised setting
		// aborts the secure connect here rather than during password encryption.
		try {
			CipherTool.validateAlgorithm(algorithm);
			CipherTool.validateProviderClass(provider);
		} catch (Exception e) {
			throw new JMXException("Cannot create secure connection.", e.getMessage());
		}

		// Stored only after validation; these replace the defaults for this and any later connect
		// on the instance.
		setEncryptionAlgorithm(algorithm);
		setCipherProviderClass(provider);
	}

	private boolean isAnonymousUser()
	{
		// Compares the stored username, so the result is false while the name is null, for example
		// after destroySession.
		return "anonymous".equals(getUsername());
	}
	
	private boolean isPrimordialResource(String resourceURLString)
	{
		boolean result = false;
		// An exact string match against each primordial resource's URL, stopping at the first
		// match.
		for (ResourceURL primordialRes : PRIMORDIAL_RESOURCES)
		{
			if (resourceURLString.equals(primordialRes.getURL())) {
				result = true;
				break;
			}
		}
		return result;
	}
}
