package com.sybase.ua.connection;

import java.io.IOException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

import javax.management.InstanceNotFoundException;
import javax.management.JMException;
import javax.management.MBeanException;
import javax.management.MBeanServerConnection;
import javax.management.Notification;
import javax.management.NotificationFilter;
import javax.management.NotificationListener;
import javax.management.ReflectionException;
import javax.management.remote.JMXConnectionNotification;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXPrincipal;
import javax.management.remote.JMXServiceURL;

/**
 * <p>
 * This class establishes a connection to another agent through the JMX command
 * interface.
 * </p>
 */
class JmxAgentConnection
{
    /**
     * A notification listener that will disconnect the connection when the JMX
     * connection is closed.
     */
    private static class JmxAgentConnectionNotificationListener implements NotificationListener,
            NotificationFilter
    {
        private static final long serialVersionUID = -4117581172377315850L;

        /**
         * The JMX connection object being monitored
         */
        private final JmxAgentConnection _jmxConnection;

        /**
         * Create and initializes a {@link JmxAgentConnectionNotificationListener}
         * object.
         * 
         * @param jmxConnection
         *            The JMX agent connection
         */
        JmxAgentConnectionNotificationListener(JmxAgentConnection jmxConnection)
        {
            _jmxConnection = jmxConnection;
        }

        /**
         * We are interested in being notified when the JMX connection has been
         * closed by another thread.
         * 
         * @see javax.management.NotificationListener#handleNotification(javax.management.Notification,
         *      java.lang.Object)
         */
        public void handleNotification(Notification notification,
                Object handback)
        {
            // The listener is registered with a null filter, so isNotificationEnabled() is not
            // consulted for it and these two checks do the filtering.
            if (!(notification instanceof JMXConnectionNotification))
            {
                return;
            }
            if (!notification.getType().equals(JMXConnectionNotification.CLOSED))
            {
                return;
            }

            // _jmxConnection is the JMX connection to the agent server (which is
            // the same as Agent Connection aka this). The only way we would
            // get notified that the connection is closed then, is if someone
            // outside of this class closed the connection, hence to keep the
            // internal state of the connection objects unchanged we need to
            // have this connection in disconnected state too.
            String jmxConnId = ((JMXConnectionNotification) notification)
                    .getConnectionId();
            // Null when there is no connector or when the connector can no longer report its id. A
            // null id is treated as a match below, so the connection is disconnected.
            String currentConnectionId = _jmxConnection.getClientSessionId();
            // A null connector means disconnect() has already run, so a late CLOSED notification
            // is ignored and the connector is not closed twice.
            if (_jmxConnection.getJmxConnector() == null)
            {
                // the JMX connection has already been destroyed by us
                return;
            }
            // a closed connector no longer reports its id
            if (currentConnectionId == null || currentConnectionId.equalsIgnoreCase(jmxConnId))
            {
                // i.e. this is our own client ID whose connection has been
                // closed
                _jmxConnection.disconnect();
            }
        }

        /**
         * Only send/accept a notification for a closing server-side JMX
         * connection.
         * 
         * @param notification
         *            The notification
         * @return <code>true</code> if the notification is enabled
         * @see javax.management.NotificationFilter#isNotificationEnabled(javax.management.Notification)
         */
        public boolean isNotificationEnabled(Notification notification)
        {
            // Accepts the same notifications that handleNotification() acts on: CLOSED connection
            // notifications only.
            if (!(notification instanceof JMXConnectionNotification))
            {
                return false;
            }
            if (!notification.getType().equals(JMXConnectionNotification.CLOSED))
            {
                return false;
            }

            return true;
        }
    }

    /**
     * Create an {@link AgentCredentials} instance with the specified
     * username/password combination.
     * 
     * @param info
     *            The agent connection information
     * @param username
     *            The username
     * @param password
     *            The password
     * @return The new object
     * @throws IllegalStateException
     *             The password cipher provider class was not properly
     *             initialized.
     */
    static AgentCredentials createCredentials(ConnectionInfo info,
            String username, Serializable password)
            throws IllegalStateException
    {
        // The encryption algorithm and cipher provider come from the connection info and not from
        // the caller.
        return AgentCredentials.createCredentials(username, password, info
                .getEncryptionAlgorithm(), info.getCipherProviderClass());
    }

    /**
     * Connects to the remote JMX agent as the {@code anonymous} pseudo-user,
     * returning the connection for further use.
     * 
     * @param jmxUrl the JMX service URL to connect to.
     * @return The connection to the agent server
     * @throws JmxConnectionException
     *             Anonymous connection could not be made
     */
    static JMXConnector doAnonymousConnection(JMXServiceURL jmxUrl)
            throws JmxConnectionException
    {
        // Uses the same credential keys as the full connect, with the user "anonymous" and an
        // empty password. No client environment entry is added.
        Map<String, Object> credentialMap = new HashMap<String, Object>();
        credentialMap.put("com.sybase.ua.security.username",
                new JMXPrincipal("anonymous"));
        credentialMap.put("com.sybase.ua.security.password",
                new char[0]);
        
        Map<String, Object> jmxConnectionEnv = new HashMap<String,Object>();
        // Unlike a full connect, no close listener is added and no server session id is fetched.
        // The caller owns the returned connector and has to close it.
        jmxConnectionEnv.put(JMXConnector.CREDENTIALS,
                credentialMap);
        
        try
        {
            return JMXConnectorFactory.connect(jmxUrl, jmxConnectionEnv);
        }
        catch (IOException e)
        {
            // I/O failures become the unchecked JmxConnectionException; a SecurityException from
            // connect propagates unchanged.
            throw new JmxConnectionException(jmxUrl,
                    "Failed to make an anonymous connection to the server", e);
        }
    }

    /**
     * Creates an {@link JmxAgentConnection} connection with the agent server.
     * 
     * @param info
     *            The agent connection information
     * @param credentials
     *            The username/password credentials to use to establish the
     *            connection
     * @param jmxConnectionEnv
     *            The environment to use for the connection
     * @return The agent connection.
     * @throws SecurityException
     *             The connection could not be established for some reason (e.g.
     *             username/password are not correct)
     * @throws IllegalStateException
     *             The password could not be encrypted
     */
    static JmxAgentConnection doConnect(ConnectionInfo info,
            AgentCredentials credentials, Map<String, Object> jmxConnectionEnv)
            throws SecurityException, IllegalStateException
    {
        JmxAgentConnection conn = null;

        // Define the type of connection to be returned based on the version
        // which this client will connect to. Connections to versions less than
        // 3.1.1 will result in a LegacyJmxAgentConnection object.
        if (info.compareVersion(3, 1, 1) >= 0)
        {
            conn = new JmxAgentConnection(info, credentials, jmxConnectionEnv);
        }
        else
        {
            conn = new LegacyJmxAgentConnection(info, credentials, jmxConnectionEnv);
        }
        
        // The subclass may change how the connection is made
        conn.connect();
        
        return conn;
    }

    /**
     * Creates an {@link JmxAgentConnection} connection with the agent server.
     * 
     * @param info
     *            The agent connection information
     * @param username
     *            The user name to log in as
     * @param pwdObj
     *            The encrypted password object
     * @param jmxConnectionEnv
     *            The environment to use for the connection
     * @return The connected agent connection
     * @throws SecurityException
     *             The connection could not be established for some reason (e.g.
     *             username/password are not correct)
     * @throws IllegalStateException
     *             The password could not be encrypted
     */
    static JmxAgentConnection doConnect(ConnectionInfo info, String username,
            Serializable pwdObj, Map<String,Object> jmxConnectionEnv)
    {
        // The password is wrapped into credentials with the connection info's encryption settings
        // before any network call is made.
        AgentCredentials creds = createCredentials(info, username, pwdObj);
        return doConnect(info, creds, jmxConnectionEnv);
    }

    /**
     * Creates an {@link JmxAgentConnection} connection with the agent server.
     * 
     * @param jmxUrl
     *            The URL of the agent server containing host and port
     * @param username
     *            The user name to log in as
     * @param pwdObj
     *            The encrypted password object
     * @return The connected agent connection
     * @throws IllegalStateException
     *             The password could not be encrypted
     */
    static JmxAgentConnection doConnect(JMXServiceURL jmxUrl, String username,
            Serializable pwdObj)
    {
        // A null environment is accepted; the constructor then starts from an empty map.
        return doConnect(jmxUrl, username, pwdObj, null);
    }

    /**
     * Creates an {@link JmxAgentConnection} connection with the agent server.
     * 
     * @param jmxUrl
     *            The URL of the agent server containing host and port
     * @param username
     *            The user name to log in as
     * @param pwdObj
     *            The encrypted password object
     * @param jmxConnectionEnv
     *            The environment to use for the connection
     * @return The connected agent connection
     * @throws IllegalStateException
     *             The password could not be encrypted
     */
    static JmxAgentConnection doConnect(JMXServiceURL jmxUrl, String username,
            Serializable pwdObj, Map<String, Object> jmxConnectionEnv)
    {
        // The connection info is derived from the URL alone, so the version check in doConnect
        // uses whatever version this prototype reports.
        ConnectionInfo info = ConnectionInfo.getConnectionInfoPrototype(jmxUrl);
        return doConnect(info, username, pwdObj, jmxConnectionEnv);
    }

    /**
     * Connects to the remote JMX agent as the user specified by the username
     * and password strings. The resulting JMX connection is then returned for
     * use
     * 
     * @param jmxUrl
     *            The URL of the agent server containing host and port
     * @param credentialsMap
     *            The map of credentials
     * @param jmxConnectionEnv
     *            The map of connection parameters
     * @return The JMX connector to the agent server
     * @throws IOException
     *             An I/O error was encountered, most likely due to the server
     *             being unreachable or unavailable.
     */
    protected static JMXConnector doJmxConnection(JMXServiceURL jmxUrl,
            Map<String, Object> credentialsMap, Map<String,Object> jmxConnectionEnv)
            throws IOException
    {
        // Writes the credentials into the given map itself. With _jmxConnectorEnv, the last
        // credentials used stay in the instance's environment until the next connect replaces
        // them.
        jmxConnectionEnv.put(JMXConnector.CREDENTIALS, credentialsMap);
        return JMXConnectorFactory.connect(jmxUrl, jmxConnectionEnv);
    }

    /**
     * Logins layered on top of _agentCredentials. The top entry is the current identity and the
     * base credentials sit beneath the whole stack.
     */
    private final Stack<AgentCredentials> _additionalCredentials = new Stack<AgentCredentials>();
    private final Map<String,Object>      _jmxConnectorEnv;
    private final Map<String, Object>     _clientEnvMap;

    /**
     * The unique identifier that the JMX agent server has assigned to this
     * connection's session. This will be {@code null} if not connected, else
     * the server session ID of this connection.
     */
    private String                  _serverSessionId                    = null;

    /**
     * The JMX connection to the agent server, valid only when the agent server
     * is connected
     */
    private JMXConnector            _jmxConnector;

    /**
     * The connection details used when the connection to the agent server is
     * established
     */
    private final ConnectionInfo    _connectionInfo;

    private AgentCredentials        _agentCredentials;

    /**
     * Initializes a {@link JmxAgentConnection} object with the configuration to
     * connect to the agent server.
     * 
     * @param connectionInfo
     *            The connection details
     * @param agentCredentials
     *            The username/password credentials to use; if not specified
     *            here the caller must later call login().
     */
    public JmxAgentConnection(ConnectionInfo connectionInfo,
            AgentCredentials agentCredentials)
    {
        // An empty environment, so every setting comes from the connector defaults.
        this(connectionInfo, agentCredentials, new HashMap<String, Object>());
    }

    /**
     * Initializes a {@link JmxAgentConnection} object with the configuration to
     * connect to the agent server.
     * 
     * @param connectionInfo
     *            The connection details
     * @param agentCredentials
     *            The username/password credentials to use; if not specified
     *            here the caller must later call login()
     * @param jmxConnectionEnv
     *            The custom map to be passed into
     *            {@link JMXConnectorFactory#connect(javax.management.remote.JMXServiceURL, Map)}
     */
    public JmxAgentConnection(ConnectionInfo connectionInfo,
            AgentCredentials agentCredentials,
            Map<String, Object> jmxConnectionEnv)
    {
        super();
        _connectionInfo = connectionInfo;
        _agentCredentials = agentCredentials;
        
        // make a non-threadsafe copy of the map so we can use it internally
        _jmxConnectorEnv = jmxConnectionEnv != null ? new HashMap<String,Object>(jmxConnectionEnv) : new HashMap<String,Object>();
        // Read once here; the same client environment map is sent on every connect.
        _clientEnvMap = _connectionInfo.getClientEnvironmentMap();
    }

    /**
     * Makes sure that the server agent connection is available
     * 
     * @throws IllegalStateException
     *             The connection is not currently connected
     */
    public void checkConnection() throws IllegalStateException
    {
        if (!isConnected())
        {
            throw new IllegalStateException("Connection not available.");
        }
    }

    /**
     * Connects to the agent server using the username and password assigned to
     * the connection object.
     * 
     * @throws SecurityException
     *             The username and password are not RBA credentials
     */
    public void connect() throws SecurityException
    {
        // Connects as the top of the login stack, or as the base credentials when the stack is
        // empty.
        doConnect(getCurrentCredentials());
    }

    /**
     * Disconnects from the remote agent and destroys the session if one has
     * previously been established
     */
    public void disconnect()
    {
        try
        {
            // Can be called repeatedly: with no connector only the fields are cleared, and any
            // failure from close() is swallowed.
            JMXConnector conn = getJmxConnector();
            if (conn != null)
            {
                conn.close();
            }
        }
        // we don't really care but it needs to be quiet
        catch (Exception ignoreOnClose)
        {
        }
        
        // at the very least, make sure we drop the connection object
        finally
        {
            // Runs even if close() fails. From here on isConnected() is false, and the close
            // listener ignores notifications that arrive late.
            _jmxConnector = null;
            _serverSessionId = null;
        }
    }

    /**
     * Return the connection information for use when establishing the
     * connection to the agent server
     * 
     * @return The connection information
     */
    public ConnectionInfo getConnectionInfo()
    {
        return _connectionInfo;
    }

    /**
     * Returns the {@link JMXConnector} for this connection.
     * 
     * @return The JMX connector object for this connection.
     */
    public JMXConnector getJmxConnector()
    {
        return _jmxConnector;
    }

    /**
     * Returns the {@link MBeanServerConnection} for this connection.
     * 
     * @return The {@link MBeanServerConnection} for this connection
     */
    public MBeanServerConnection getMBeanServerConnection()
    {
        try
        {
            // Callers need not handle IOException; a failed fetch surfaces as
            // IllegalStateException.
            return _jmxConnector.getMBeanServerConnection();
        }
        catch (IOException e)
        {
            throw new IllegalStateException("Connection unavailable");
        }
    }

    /**
     * Returns whether the connection with the remote agent is active or not.
     * 
     * @return <code>true</code> if the agent is connected to the server.
     */
    public boolean isConnected()
    {
        try
        {
            if (_jmxConnector == null)
            {
                return false;
            }

            // Used only as a liveness probe; the id is discarded. A closed connector throws here,
            // and any exception counts as not connected.
            _jmxConnector.getConnectionId();
            return true;
        }
        catch (Exception e)
        {
            return false;
        }
    }

    /**
     * Log in to the session using the username/password combination.
     * 
     * @param agentCredentials
     *            A set of user name and password credentials for RBA.
     * @throws SecurityException
     *             The password could not be encrypted
     * @throws IllegalStateException
     *             Login did not succeed for some other reason
     */
    public void login(AgentCredentials agentCredentials) throws SecurityException
    {
        // make sure we have a connection available already, else this is
        // just a standard connection attempt
        if (!isConnected())
        {
            // temporarily store our current credentials and connect; the
            // logins of a connection that is gone are gone with it
            _additionalCredentials.clear();
            // Without a live connection, the given credentials replace the base ones and the stack
            // is empty, so connect() uses exactly these.
            _agentCredentials = agentCredentials;
            connect();
        }
        else
        {
            // we have a connection, now we need to check the currently
            // available credentials and see if we've already logged into this
            // with these credentials; if not we must login with these
            // additional credentials
            if (hasCredentials(agentCredentials))
            {
                // nothing to do
                return;
            }
            
            // we have a connection so we can login with these new credentials
            Object params[] = {getServerSessionId(),
                               agentCredentials.getUsername().getName(),
                               agentCredentials.getPassword()};
            // The password's type name is taken from its runtime class, so the server's login
            // operation must accept that exact type. Arguments: session id, user name, password.
            String signature[] = {"java.lang.String",
                                  "java.lang.String",
                                  agentCredentials.getPassword().getClass().getName()};
            
            try
            {
                // The credentials are pushed only after the agent has accepted the login, so a
                // failed login leaves the current identity unchanged.
                getMBeanServerConnection().invoke(
                                                  JmxUtil.getServiceObjectName("SecurityService"),
                                                  "login", params, signature);
                // only a login the agent accepted becomes the current credentials
                _additionalCredentials.push(agentCredentials);
            }
            catch (InstanceNotFoundException e)
            {
                // Every JMX failure from the login call becomes an IllegalStateException. MBean
                // and reflection failures pass on their wrapped cause instead of the wrapper.
                throw new IllegalStateException(e);
            }
            catch (MBeanException e)
            {
                throw new IllegalStateException(e.getCause());
            }
            catch (ReflectionException e)
            {
                throw new IllegalStateException(e.getCause());
            }
            catch (IOException e)
            {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * Log out of the current credentials
     */
    public void logout()
    {
        if (!isConnected())
        {
            return;
        }
        
        // The local stack is popped before the server is told, so it shrinks even when the server
        // call fails. With an empty stack the base credentials stay current.
        if (!_additionalCredentials.isEmpty())
        {
            _additionalCredentials.pop();
        }
        
        try
        {
            // Only the session id is sent, not which login to drop. Failures are ignored because
            // the link may already be gone.
            getMBeanServerConnection().invoke(
                JmxUtil.getServiceObjectName("SecurityService"),
                "logout", new Object[]{getServerSessionId()}, 
                new String[]{ "java.lang.String" });
        }
        catch (Exception ignore)
        {
            // don't worry about it; the server agent connection may not be up anymore
        }
    }

    /**
     * Returns the client session identifier for this connection, if it exists.
     * 
     * @return A unique JMX client session identifier, if one has been accounted
     *         for as part of our current JMX connection.
     */
    String getClientSessionId()
    {
        try
        {
            // defensive code in case our connection has gone away
            return _jmxConnector != null ? _jmxConnector.getConnectionId() : null;
        }
        catch (IOException ioe)
        {
            return null;
        }
    }

    /**
     * Returns the current username
     * 
     * @return The current username
     */
    String getCurrentUsername()
    {
        // Null only when there are neither stacked nor base credentials.
        AgentCredentials creds = getCurrentCredentials();
        return creds != null ? creds.getUsername().getName() : null;
    }

    /**
     * Returns the server session identifier for this connection.
     * 
     * @return The session identifier
     */
    String getServerSessionId()
    {
        return _serverSessionId;
    }

    /**
     * Asks the server for the server session identifier of this connection.
     * 
     * @return The session identifier
     */
    protected String acquireServerSessionId() throws IOException
    {
        try
        {
            // Servers at 3.1.1 or newer look up the session created for this client during
            // connect; no arguments are passed.
            return (String) getMBeanServerConnection().invoke(
                    JmxUtil.getServiceObjectName("SessionService"),
                    "findServerSessionForClient", new Object[0], new String[0]);
        }
        catch (JMException e)
        {
            // JMX failures become a runtime wrapper so that doConnect can close the connector and
            // report a connection error.
            throw new RuntimeJmxMBeanOperationExceptionWrapper(
                JmxUtil.getServiceObjectName("SessionService"), 
                "findServerSessionForClient", new String[0], e);
        }
    }

    /**
     * Performs whatever steps are required to connect to the remote agent.
     * 
     * @param credentials
     *            The credentials to use for the server connection; must not be
     *            <code>null</code>
     * @throws JmxConnectionException
     *             A connection error (I/O, JMX Remote) occurred while
     *             attempting to connect to the agent
     * @throws IllegalStateException
     *            A connection is already established using the same object
     */
    protected void doConnect(AgentCredentials credentials)
    {
        // Precondition: not connected; a second connect on a live object is refused rather than
        // replacing the connector.
        if (isConnected())
        {
            throw new IllegalStateException("Client is already connected.");
        }

        JMXServiceURL jmxUrl = _connectionInfo.getJmxServiceUrl();
        
        try
        {
            Map<String, Object> credentialsMap = new HashMap<String, Object>();
            
            // The user name entry holds the principal object itself, not its name string.
            credentialsMap.put("com.sybase.ua.security.username",
                    credentials.getUsername());
            credentialsMap.put("com.sybase.ua.security.password",
                    credentials.getPassword());
            
            // our client connection may want to send some additional goodies
            // (client type, version, etc) that the server will care about; stash
            // this now
            credentialsMap.put("com.sybase.ua.security.clientenv", _clientEnvMap);
            
            // The connector is assigned before the listener and session id are set up, so the
            // disconnect() calls in the catch blocks can close it.
            _jmxConnector = doJmxConnection(jmxUrl, credentialsMap, _jmxConnectorEnv);
            // we'll need to know when our connection has been severed at our
            // end; filtering is turned off for this rather global change
            _jmxConnector.addConnectionNotificationListener(new JmxAgentConnectionNotificationListener(
                    this), null, null);
            // Fetched last. If it fails, the catch disconnects, so a failed connect never leaves a
            // half-connected object behind.
            _serverSessionId = acquireServerSessionId();
        }
        catch (RuntimeJmxExceptionWrapper mbe)
        {
            disconnect();
            throw new JmxConnectionException(jmxUrl, 
                    "Failed to acquire required server session id: " +
                    mbe.getCause().getMessage(), mbe.getCause());
        }
        catch (IOException ioe)
        {
            disconnect();
            // An I/O failure during connect also closes any connector already opened. A
            // SecurityException is not caught here and reaches the caller unchanged.
            throw new JmxConnectionException(jmxUrl, 
                    "Connection to remote agent failed: " + ioe.getMessage());
        }
    }

    /**
     * Returns the agent's current credentials.
     * 
     * @return The credentials used by the agent
     */
    protected AgentCredentials getCurrentCredentials()
    {
        // The most recent login the agent accepted takes precedence over the base credentials.
        if (!_additionalCredentials.isEmpty())
        {
            return _additionalCredentials.peek();
        }
        
        return _agentCredentials;
    }

    /**
     * Returns whether or not the specified set of user credentials have been
     * used to login to the agent.
     * 
     * @param agentCredentials
     *            The username/password combination as an object
     * @return {@code true} when the <em>username</em> and <em>password</em>
     *         values are equal (not identical)
     */
    protected boolean hasCredentials(AgentCredentials agentCredentials)
    {
        // Both tests use equals(); Stack.search() returns -1 when the credentials are absent from
        // the stack.
        return _agentCredentials.equals(agentCredentials)
               || (_additionalCredentials.search(agentCredentials) != -1);
    }
}
