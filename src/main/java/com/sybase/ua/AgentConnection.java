package com.sybase.ua;

import java.net.MalformedURLException;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.management.MBeanInfo;
import javax.management.ObjectName;
import javax.management.QueryExp;
import javax.management.remote.JMXServiceURL;

/**
 * Defines a connection to a Unified Agent. The implementation of the connection is determined by the agent implementation.
 */
public interface AgentConnection {
	
	// properties
	public static final String PROTOCOL_RMI = "rmi"; 
	public static final String DEFAULT_RMI_PORT = "9999";
	public static final String CLIENT_ADDRESS = "com.sybase.ua.client.address";
	public static final String CLIENT_OS = "com.sybase.ua.client.os";
	public static final String CLIENT_OS_USERNAME = "com.sybase.ua.client.os.username";
	public static final String CLIENT_HEARTBEAT_PERIOD = "jmx.remote.x.client.connection.check.period";

	public static final String PROPERTY_USERNAME = "username";
	public static final String PROPERTY_PASSWORD = "password";
	public static final String UA_VERSION_1_0_0 = "1.0.0"; 
	public static final String UA_VERSION_1_5_0 = "1.5.0";
	public static final String PROPERTY_SECURE_CONNECTION = "secure.connection";
	public static final String PROPERTY_ENCRYPTION_ALGORITHM = "encryption.algorithm";
	public static final String PROPERTY_CIPHER_PROVIDER_CLASS = "cipher.provider.class";
	public static final String PROPERTY_CONNECTION_TIMEOUT = "jmx.remote.x.server.connection.timeout";
	public static final String NOTIFICATION_CONNECTION_CLOSED = "jmx.remote.connection.closed";
	public static final String PROPERTY_AUTHORIZATION_KEY = "authorizationkey";
	public static final String PROPERTY_SIGNATURE = "signature";
	
	/**
	 * Adds a listener to this connection that will be notified every time the state of the connection changes.
	 * @param connectionListener
	 */
	public void addConnectionListener(ConnectionListener connectionListener);

	/**
	 * Connects to a Unified Agent.
	 * The connection is made as an anonymous user. The anonymous user could have a default role, granting the user specific permissions.
	 * @throws AuthenticationException
	 * @throws AuthorizationException
	 * @throws LoginModuleNotFoundException
	 * @throws JMXException
	 * @throws InvalidAgentURLException
	 */
	public void connect() throws AuthenticationException, AuthorizationException, LoginModuleNotFoundException, JMXException, InvalidAgentURLException;
	
	/**
	 * Connects to a Unified Agent with an authorization key and signature.
	 * This method is deprecated, use connect() instead.
	 * @param authorizationKey a key that will be used to decode the secure credentials.
	 * @param signature the signature that will be checked against a local and remote copy of the agent.
	 * @throws AuthenticationException
	 * @throws AuthorizationException
	 * @throws LoginModuleNotFoundException
	 * @throws JMXException
	 * @throws InvalidAgentURLException
	 */
	@Deprecated
	public void connect(char[] authorizationKey, char[] signature) throws AuthenticationException, AuthorizationException, LoginModuleNotFoundException, JMXException, InvalidAgentURLException;
	
	/**
	 * Connects to a Unified Agent with an authorization key and signature.
	 * This method is deprecated, use connect(Map) instead.
	 * @param authorizationKey a key that will be used to decode the secure credentials.
	 * @param signature the signature that will be checked against a local and remote copy of the agent.
	 * @param optProperties connection properties to be set for the connection.
	 * @throws AuthenticationException
	 * @throws AuthorizationException
	 * @throws LoginModuleNotFoundException
	 * @throws JMXException
	 * @throws InvalidAgentURLException
	 */
	@Deprecated
	public void connect(char[] authorizationKey, char[] signature, Map<String, Object> optProperties) throws AuthenticationException, AuthorizationException, LoginModuleNotFoundException, JMXException, InvalidAgentURLException;

	/**
	 * Connects to a Unified Agent. 
	 * <p>
	 * The connection is made as an anonymous user. The anonymous user could have a default role, granting the user specific permissions. 
	 * This method overrides the {@link #CLIENT_HEARTBEAT_PERIOD} property, and set the client heartbeat inteval to the time specified using the clientHeartbeatPeriod parameter for this connection.
	 * </p>
	 * @param clientHeartbeatPeriod connection heartbeat interval; 0 will disable heartbeat, greater than 0 will enable heartbeat with the given value as the heartbeat period.
	 * @throws AuthenticationException
	 * @throws AuthorizationException
	 * @throws LoginModuleNotFoundException
	 * @throws JMXException
	 * @throws InvalidAgentURLException
	 */
	public void connect(long clientHeartbeatPeriod) throws AuthenticationException, AuthorizationException, LoginModuleNotFoundException, JMXException, InvalidAgentURLException;

	/**
	 * Connects to a Unified Agent using credentials in a Map. 
	 * @param credentialMap a credential Map holding credential properties. Supported properties are:
	 * <ul>
	 * <li>{@link #PROPERTY_USERNAME} - the username to make the connection under</li>
	 * <li>{@link #PROPERTY_PASSWORD} - the password for the username</li>
	 * <li>{@link #PROPERTY_AUTHORIZATION_KEY} - a key that will be used to decode secure credentials</li>
	 * <li>{@link #PROPERTY_SIGNATURE} - a signature that will be checked against a local and remote agent copy</li>
	 * </ul>
	 * @throws AuthenticationException
	 * @throws AuthorizationException
	 * @throws LoginModuleNotFoundException
	 * @throws JMXException
	 * @throws InvalidAgentURLException
	 */
	public void connect(Map<String, Object> credentialMap) throws AuthenticationException, AuthorizationException, LoginModuleNotFoundException, JMXException, InvalidAgentURLException;

	/**
	 * Connects to a Unified Agent using credentials in a Map. 
	 * <p>
	 * This method overrides certain properties in the credential Map and in the connectionPropertyMap, with the same property names.
	 * That is, if the same properties also exist in either of the two Maps, the method parameter value will be used instead.
	 * In the case where no properties are to be overridden, use the 
	 * {@link com.sybase.ua.AgentConnection#connect(Map)} method.
	 * </p>
	 * @param credentialMap. Supported properties are:
	 * <ul>
	 * <li>{@link #PROPERTY_USERNAME} - the username to make the connection under</li>
	 * <li>{@link #PROPERTY_PASSWORD} - the password for the username</li>
	 * <li>{@link #PROPERTY_AUTHORIZATION_KEY} - a key that will be used to decode secure credentials</li>
	 * <li>{@link #PROPERTY_SIGNATURE} - a signature that will be checked against a local and remote agent copy</li>
	 * </ul> 
	 * @param connectionPropertyMap a connection property Map holding connection properties. Supported properties are:
	 * <ul>
	 * <li>{@link #CLIENT_ADDRESS}</li>
	 * <li>{@link #CLIENT_OS} - client operating system platform name</li>
	 * <li>{@link #CLIENT_OS_USERNAME} - client operating system username</li>
	 * <li>{@link #CLIENT_HEARTBEAT_PERIOD}</li>
	 * </ul>
	 * @throws AuthenticationException
	 * @throws LoginModuleNotFoundException
	 * @throws AuthorizationException
	 * @throws JMXException
	 */
	public void connect(Map<String, Object> credentialMap, Map<String, Object> connectionPropertyMap) throws AuthenticationException, AuthorizationException, LoginModuleNotFoundException, JMXException, InvalidAgentURLException;
	
	/**
	 * Connects to a Unified Agent using the given username and password.
	 * @param username
	 * @param password
	 * @throws AuthenticationException
	 * @throws LoginModuleNotFoundException
	 * @throws AuthorizationException
	 * @throws JMXException
	 * @throws InvalidAgentURLException
	 */
	public void connect(String username, char[] password) throws AuthenticationException, LoginModuleNotFoundException, AuthorizationException, JMXException, InvalidAgentURLException;


	/**
	 * Connects to a Unified Agent using the given username and password.
	 * @param username
	 * @param password
	 * @param optProperties
	 * @throws AuthenticationException
	 * @throws AuthorizationException
	 * @throws LoginModuleNotFoundException
	 * @throws JMXException
	 * @throws InvalidAgentURLException
	 */
	public void connect(String username, char[] password, Map<String, Object> optProperties) throws AuthenticationException, AuthorizationException, LoginModuleNotFoundException, JMXException, InvalidAgentURLException;
	
	/**
	 * Disconnects from the Unified Agent.
	 * @throws AuthenticationException
	 * @throws LoginModuleNotFoundException
	 * @throws AuthorizationException
	 * @throws JMXException
	 */
	public void disconnect() throws AuthenticationException, LoginModuleNotFoundException, AuthorizationException, JMXException;

	/**
	 * Retrieves an AgentInfo object for this Unified Agent.
	 * @return the agent info
	 * @throws AuthenticationException
	 * @throws AuthorizationException
	 * @throws JMXException
	 */
	public AgentInfo getAgentInfo() throws AuthenticationException, AuthorizationException, JMXException;
	
	/**
	 * Retrieves an AgentInfo object for this Unified Agent optionally refetching it.
	 * @param cached if true the AgentInfo fetched before is returned; if false it will be refetched from the Unified Agent. This is useful in the event that the Unified Agent attributes or MBeans have changed since the last time the AgentInfo object was fetched.
	 * @return the agent info
	 * @throws AuthenticationException
	 * @throws AuthorizationException
	 * @throws JMXException
	 */
	public AgentInfo getAgentInfo(boolean cached) throws AuthenticationException, AuthorizationException, JMXException;
	
	/**
	 * Returns a list of installed agent plugin IDs.
	 * @return a list of well-known agent plugin IDs
	 */
	public List<String> getAgentPluginIds() throws AgentConnectionException;
	
	/**
	 * Returns a list of currently loaded plugin instance numbers for a given plugin ID and plugin version.
	 * @param id the plugin ID
	 * @param version the plugin version
	 * @return the number of loaded instance ranges
	 */
	public int[] getAgentPluginInstanceNumbers(String id, String version) throws AgentConnectionException;
	
	/**
	 * Returns the latest version for the given plugin.
	 * @param id the plugin ID
	 * @return the latest version of a given plugin
	 */
	public String getAgentPluginLatestVersion(String id) throws AgentConnectionException;
	
	/**
	 * Returns a list of plugin MBean names for this Unified Agent.
	 * @return a list of plugin MBean names
	 */
	public List<String> getAgentPluginMBeanNames() throws AgentConnectionException;
	
	/**
	 * Returns plugin proeprties for a plugin represented by a given plugin MBean name.
	 * @param mbeanName the plugin MBean name
	 * @return a map of plugin properties
	 */
	public Map<String, Object> getAgentPluginProperties(String mbeanName) throws AuthenticationException, AuthorizationException, JMXException;
	
	/**
	 * Returns agent plugin properties for a given agent plugin ID, version, and instance number.
	 * @param id the plugin ID
	 * @param version the plugin version
	 * @param instanceNumber the instance number
	 * @return a map of agent plugin properties and their values
	 */
	public Map<String, Object> getAgentPluginProperties(String id, String version, int instanceNumber) throws AuthenticationException, AuthorizationException, JMXException;
	
	/**
	 * Returns a single agent plugin property for a given plugin property name.
	 * @param mbeanName the plugin MBean name
	 * @param propertyName the property name
	 * @return agent plugin property
	 */
	public Object getAgentPluginProperty(String mbeanName, String propertyName) throws AgentConnectionException;
	
	/**
	 * Returns a single agent plugin property for a given plugin ID, version, instance number, and property name.
	 * @param id the plugin ID
	 * @param version the plugin version
	 * @param instanceNumber the plugin instance number
	 * @param propertyName the plugin property name
	 * @return agent plugin property
	 */
	public Object getAgentPluginProperty(String id, String version, int instanceNumber, String propertyName) throws AgentConnectionException;
	
	/**
	 * Returns the names of the properties handled by this MBean.
	 * @param  mbeanName the MBean name to get properties for
	 * @return plugin property names
	 */
	public List<String> getAgentPluginPropertyNames(String mbeanName) throws AuthenticationException, AuthorizationException, JMXException;
	
	/**
	 * Returns the names of the properties handled by this MBean.
	 * @param id the plugin ID
	 * @param version the plugin version
	 * @param instanceNumber the plugin instance number
	 * @return plugin property names
	 */
	public List<String> getAgentPluginPropertyNames(String id, String version, int instanceNumber) throws AuthenticationException, AuthorizationException, JMXException;
	
	/**
	 * Returns a list of installed agent plugin versions for a given agent plugin ID.
	 * @param id the agent plugin ID
	 * @return a list of installed agent plugin versions for a given plugin ID
	 */
	public List<String> getAgentPluginVersions(String id) throws AgentConnectionException;
	
	/**
	 * Returns a list of agent service IDs for this Unified Agent.
	 * @return a list of agent service IDs
	 */
	public List<String> getAgentServiceIds() throws AgentConnectionException;
	
	/**
	 * Returns a list of agent service MBean names for this Unified Agent.
	 * @return a list of agent service MBean names
	 */
	public List<String> getAgentServiceMBeanNames() throws AgentConnectionException;
	
	/**
	 * Returns the attribute property of an MBean where the MBean is another Unified Agent service.
	 * Services can be started, stopped and restarted, can be enabled and disabled, can have debug logging turned on and off, etc.
	 * @param serviceId the agent service ID (Id is a Service Attribute)
	 * @param propertyName the agent service attribute name (configuration parameters to the agent service)
	 * @return an agent service attribute value
	 */
	public Object getAgentServiceProperty(String serviceId, String propertyName) throws AgentConnectionException;
	
	/**
	 * Returns the attribute property of an MBean where the MBean is another Unified Agent service.
	 * Services can be started, stopped and restarted, can be enabled and disabled, can have debug logging turned on and off, etc.
	 * @param mbeanName the agent service MBean name
	 * @param propertyName the agent service attribute name (configuration parameters to the agent service)
	 * @return an agent service attribute value
	 * @throws AgentConnectionException
	 */
	public Object getAgentServicePropertyByMBeanName(String mbeanName, String propertyName) throws AgentConnectionException;
	
	/**
	 * Returns the Unified Agent URL that represents this connection.
	 * @return agent URL 
	 */
	public AgentURL getAgentURL() throws MalformedURLException;
	
	/**
	 * Generates an AgentURL in long format as a String.
	 * @return agent URL string (long format)
	 */
	public String getAgentURLAsString() throws AgentConnectionException;
	
	/**
	 * Generates an AgentURL in long format as a String.
	 * @return agent URL string (long format)
	 */
	public String getAgentURLLongFormatAsString() throws AgentConnectionException;
	
	/**
	 * Generates an AgentURL in short format as a String.
	 * @return agent URL string (short format)
	 */
	public String getAgentURLShortFormatAsString() throws AgentConnectionException;
	
	/**
	 * Returns the name of the cipher provider.
	 * @return name of cipher provider.
	 */
	public String getCipherProviderClass();
	
	/**
	 * Returns the client connection timeout.
	 * @return the timeout
	 */
	public long getClientConnectionTimeout();
	
	/**
	 * Returns the current security module that is active for this connection.
	 */
	public String getCurrentSecurityModule() throws AuthenticationException, LoginModuleNotFoundException, AuthorizationException, JMXException;
	
	/**
	 * Returns a list of domains
	 * @return domain names
	 */
	public String[] getDomains() throws JMXException;
	
	/**
	 * Returns the name of the encryption algorithm; for example, AES, DES, and so on.
	 * @return name of encryption algorithm
	 */
	public String getEncryptionAlgorithm();
	
	/**
	 * Returns the JMX service url for this connection.
	 * @return the service URL for this agent connection
	 */
	public JMXServiceURL getJMXServiceURL() throws AgentConnectionException;
	
	/**
	 * Returns the time of the last activity on this connection.
	 * @return time of last activity
	 */
	public long getLastActivityTime();
	
	/**
	 * Returns the attribute of an MBean
	 * @param objectName the name of the MBean
	 * @param attributeName the name of the attribute
	 * @return an attribute value
	 */
	public Object getMBeanAttribute(ObjectName objectName, String attributeName) throws AuthenticationException, LoginModuleNotFoundException, AuthorizationException, JMXException;
	
	/**
	 * Returns the attribute of an MBean.
	 * @param objectName the name of the MBean
	 * @param attributeName the name of the attribute
	 * @return an attribute value
	 */
	public Object getMBeanAttribute(String objectName, String attributeName) throws AuthenticationException, LoginModuleNotFoundException, AuthorizationException, JMXException;
	
	/** Returns an MBeanInfo for a given MBean name.
	 * @param objectName the object name associated with the MBean
	 * @return the MBeanInfo for the MBean
	 */
	public MBeanInfo getMBeanInfo(ObjectName objectName) throws JMXException;
	
	/**
	 * Returns an MBeanInfo for a given MBean name.
	 * @param objectName the object name associated with the MBean
	 * @return the MBeanINfo for the MBean
	 */
	public MBeanInfo getMBeanInfo(String objectName) throws JMXException;
	
	/**
	 * Returns the protocol being used to connect to the Unified Agent.
	 * @return the protocol
	 */
	public String getProtocol();
	
	/**
	 * Returns a session ID for the established connection.
	 * @return session ID or null if the connection has not been established.
	 */
	public String getSessionID();
	
	/**
	 * Returns a list of security modules active in this agent session.
	 */
	public String[] getSessionSecurityModules() throws AuthenticationException, LoginModuleNotFoundException, AuthorizationException, JMXException;
	
	/**
	 * Returns the time this connection was created on.
	 * @return time created
	 */
	public long getTimeCreated();
	
	/**
	 * Returns the username used to make the connection to the Unified Agent.
	 */
	public String getUsername();

	/**
	 * Returns whether a given permission-operation pair is allowed on a given resource.
	 * @param resource the resource to check permissions against
	 * @param operation the permission operation to check permissions against
	 */
	boolean hasAccess(String resource, String operation) throws AgentConnectionException;
	
	/**
	 * Invokes the given agent MBean by MBean name with the given parameters.
	 * @param mbeanName the agent plugin MBean name
	 * @param methodName the method to invoke
	 * @param params the parameters to pass into the method
	 * @param types the types of the parameters
	 * @return a return value
	 */
	public Object invokeAgentPluginMethod(String mbeanName, String methodName, Object[] params, String[] types) throws AuthenticationException, AuthorizationException, LoginModuleNotFoundException, JMXException;
	
	/**
	 * Invokes the given agent plugin MBean by ID, version, instance number, method name, and parameters.
	 * @param id the agent plugin ID
	 * @param version the agent plugin version
	 * @param instanceNumber the agent plugin instance number
	 * @param methodName the method to invoke
	 * @param params the parameters to pass into the method
	 * @param types the types of the parameters
	 * @return a return value
	 */
	public Object invokeAgentPluginMethod(String id, String version, int instanceNumber, String methodName, Object[] params, String[] types) throws AuthenticationException, AuthorizationException, LoginModuleNotFoundException, JMXException;
	
	/**
	 * Invokes the given agent service MBean by ID, method name, and parameters.
	 * @param id the agent service ID
	 * @param methodName the method to invoke
	 * @param params the parameters to pass into the method
	 * @param types the types of the parameters
	 * @return a return value
	 */
	public Object invokeAgentServiceMethod(String id, String methodName, Object[] params, String[] types) throws AuthenticationException, AuthorizationException, LoginModuleNotFoundException, JMXException;
	
	/**
	 * Invokes the given MBean name.
	 * @param objectName the object name of the MBean
	 * @param operationName the name of the operation
	 * @param params the parameters to pass into the method
	 * @param signature the types of the parameters
	 * @return a method return value
	 */
	public Object invokeMBeanOperation(ObjectName objectName, String operationName, Object[] params, String[] signature) throws AuthenticationException, AuthorizationException, LoginModuleNotFoundException, JMXException;
	
	/**
	 * Invokes the given MBean name with the given parameters.
	 * @param objectName the object name of the MBean
	 * @param operationName the name of the operation
	 * @param params the parameters to pass into the method
	 * @param signature the types of the parameters
	 * @return a method return value
	 */
	public Object invokeMBeanOperation(String objectName, String operationName, Object[] params, String[] signature) throws AuthenticationException, LoginModuleNotFoundException, AuthorizationException, JMXException;
	
	/**
	 * Returns whether an agent plugin is available.
	 * @param id the agent plugin ID
	 * @param version the agent plugin version
	 * @param instanceNumber the agent plugin instance number
	 * @return whether the plugin is available
	 */
	public boolean isAgentPluginAvailable(String id, String version, int instanceNumber) throws AuthenticationException, AuthorizationException, JMXException;
	
	/**
	 * Returns whether an agent plugin has been loaded.
	 * @param id the agent plugin ID
	 * @param version the agent plugin version
	 * @param instanceNumber the agent plugin instance number
	 * @return whether the plugin is loaded
	 */
	public boolean isAgentPluginLoaded(String id, String version, int instanceNumber) throws AuthenticationException, LoginModuleNotFoundException, AuthorizationException, JMXException;
	
	/**
	 * Returns whether the agent plugin has the given method available.
	 * @param id the agent plugin ID
	 * @param version the agent plugin version
	 * @param instanceNumber the agent plugin instance number
	 * @param methodName the name of the method
	 * @return whether the agent plugin method is available
	 */
	public boolean isAgentPluginMethodAvailable(String id, String version, int instanceNumber, String methodName) throws AuthenticationException, AuthorizationException, JMXException;
	
	/**
	 * Returns whether an agent service is available.
	 * @param id the agent service ID
	 * @return whether an agent service is available
	 */
	public boolean isAgentServiceAvailable(String id) throws JMXException;
	
	/**
	 * Returns whether the agent service has the given method available.
	 * @param id the agent service ID
	 * @param methodName the name of the method
	 * @return whether the agent service method is available
	 */
	public boolean isAgentServiceMethodAvailable(String id, String methodName) throws AuthenticationException, AuthorizationException, JMXException;
	
	/**
	 * Returns whether an agent service has been started.
	 * @param id the agent service ID
	 * @return whether the agent service has been started
	 */
	public boolean isAgentServiceStarted(String id) throws AuthenticationException, LoginModuleNotFoundException, AuthorizationException, JMXException;
	
	/**
	 * Returns whether this connection has been connected.
	 * @return whether the connection is connected
	 */
	public boolean isConnected();
	
	/**
	 * Returns whether the connection to the Unified Agent is secured.
	 * @return whether the connection is secured
	 */
	public boolean isSecureConnection();
	
	/**
	 * Determines whether this connection is in a timed out state. If the connection is in a timed out state then the getLastActivityTime method will return a value exceeding the timeout value specified by the getClientConnectionTimeout method.
	 * When a connection is timed out the agent will drop it from the agent's list of client connections, and the client may need to reconnect to the agent.
	 * @return whether the connection is timed out
	 */
	public boolean isTimedOut();

	/**
	 * Logs onto the Unified Agent with the username and password for the current connection.
	 * This can be used to switch users on the connection without ever terminating the physical connection.
	 * @param username
	 * @param password
	 * @throws AuthenticationException
	 * @throws LoginModuleNotFoundException
	 * @throws AuthorizationException
	 * @throws JMXException
	 * @deprecated Use login(Map) instead.
	 */
	@Deprecated
	public void login(char[] username, char[] password) throws AuthenticationException, LoginModuleNotFoundException, AuthorizationException, JMXException;
	
	/**
	 * Logs onto the Unified Agent with the given properties contained in credentialMap for the current connection.
	 * This can be used to switch users on the connection without ever terminating the physical connection.
	 * @param credentialMap a credential Map holding credential properties. Supported properties are:
	 * <ul>
	 * <li>{@link #PROPERTY_USERNAME} - the username to make the connection under</li>
	 * <li>{@link #PROPERTY_PASSWORD} - the password for the username</li>
	 * </ul>
	 * @throws AuthenticationException
	 * @throws LoginModuleNotFoundException
	 * @throws AuthorizationException
	 * @throws JMXException
	 */
	public void login(Map<String, Object> credentialMap) throws AuthenticationException, LoginModuleNotFoundException, AuthorizationException, JMXException;

	/**
	 * Logs onto the Unified Agent with the given username and password for the current connection.
	 * This can be used to switch users on the connection without ever terminating the physical connection.
	 * @param username
	 * @param password
	 * @throws AuthenticationException
	 * @throws LoginModuleNotFoundException
	 * @throws AuthorizationException
	 * @throws JMXException
	 */
	public void login(String username, char[] password) throws AuthenticationException, LoginModuleNotFoundException, AuthorizationException, JMXException;
	
	/**
	 * Logs out of the current connection as the current user. Once this method is called the current session will be dropped and the anonymous user will be logged onto the agent connection.
	 */
	public void logout();
	
	/**
	 * Queries for a set of MBean names on the connection.
	 */
	public Set<ObjectName> queryMBeans(ObjectName objectName, QueryExp queryExp) throws JMXException;
	
	/**
	 * Queries for a list of MBean names on the connection.
	 */
	public Set<ObjectName> queryMBeans(String objectName, QueryExp queryExp) throws JMXException;
	
	/**
	 * Reloads the ACL Cache.
	 */
	public void reloadACLCache() throws AuthenticationException, LoginModuleNotFoundException, AuthorizationException, JMXException;
	
	/**
	 * Removes a registered Connection Listener for this connection.
	 * @param connectionListener the ConnectionListener to remove.
	 */
	public void removeConnectionListener(ConnectionListener connectionListener);
	
	/**
	 * Sets the agent plugin property for a given plugin ID, version, instance number, property name, and property value.
	 * @param id the agent plugin ID
	 * @param version the agent plugin version
	 * @param instanceNumber the plugin instance number
	 * @param propertyName the property
	 * @param propertyValue the value the property should be set to
	 */
	public void setAgentPluginProperty(String id, String version, int instanceNumber, String propertyName, Object propertyValue) throws AuthenticationException, LoginModuleNotFoundException, AuthorizationException, JMXException;
	
	/**
	 * Sets the agent service property for a given agent service ID, property name, and property value.
	 * @param id the agent service ID
	 * @param propertyName the property name
	 * @param propertyValue the value the property should be set to
	 */
	public void setAgentServiceProperty(String id, String propertyName, Object propertyValue) throws AuthenticationException, LoginModuleNotFoundException, AuthorizationException, JMXException;
	
	/**
	 * Sets cipher provider used for secure communication.
	 * @param cipherProviderClass the name of the provider to use.
	 */
	public void setCipherProviderClass(String cipherProviderClass);
	
	/**
	 * Sets the client connection timeout in milliseconds.
	 * @param clientConnectionTimeout the connection timeout to set
	 */
	public void setClientConnectionTimeout( long clientConnectionTimeout );
	
	/**
	 * Sets the connection status of the connection.
	 * @param connected whether the connection is connected or not
	 */
	public void setConnected(boolean connected);
	
	/**
	 * Sets the encryption algorithm name.
	 * @param encryptionAlgorithm the encryption algorithm to use
	 */
	public void setEncryptionAlgorithm(String encryptionAlgorithm);
	
	/**
	 * Sets an MBean attribute.
	 * @param objectName the name of the object
	 * @param attributeName the name of the attribute
	 * @param attributeValue the value the attribute should be set to
	 */
	public void setMBeanAttribute(ObjectName objectName, String attributeName, Object attributeValue) throws AuthenticationException, LoginModuleNotFoundException, AuthorizationException, JMXException;
	
	/**
	 * Sets an MBean attribute.
	 * @param objectName the name of the object
	 * @param attributeName the name of the attribute
	 * @param attributeValue the value the attribute should be set to
	 */
	public void setMBeanAttribute(String objectName, String attributeName, Object attributeValue) throws AuthenticationException, LoginModuleNotFoundException, AuthorizationException, JMXException;
	
	/**
	 * Sets whether the connection is secured.
	 * @param secureConnection whether the connection is secured or not
	 */
	public void setSecureConnection(boolean secureConnection);
	
	/**
	 * Sets whether this connection is in a timed out state. If the connection is in a timed out state then the getLastActivityTime method will return a value exceeding the timeout value specified by the getClientConnectionTimeout method.
	 * When a connection is timed out the agent will drop it from the agent's list of client connections, and the client may need to reconnect to the agent.
	 * @param timedOut whether the connection is timed out
	 */
	public void setTimedOut(boolean timedOut);
}
