/*
 * Stand-in for the Unified Agent: the server that loads the services and plugins of this
 * framework and serves them over JMX. The agent itself is not part of this library and is not
 * rebuilt here; this plain stand-in lets the library's agent-side code and its client run.
 * It holds an agent home, builds the common class loader and, below it, the server and shared class
 * loaders from it, and keeps its services as MBeans named AgentService:name=<id> in a JMX MBeanServer
 * of its own, with a few stand-in services (Agent, SessionService, SecurityService, RMIService, PluginRegisterService)
 * and one plugin (AgentPlugin:name=demo_1.0_1), each with only what the library calls.
 * startJmx(port) serves them at service:jmx:rmi:///jndi/rmi://localhost:<port>/agent, admitting
 * the users of stubs/agent-users.properties and anonymous; publishToLdap(host:port) publishes it in
 * an LDAP directory for LDAP discovery.
 */
package com.sybase.ua.services;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.management.ManagementFactory;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.security.AccessControlContext;
import java.security.AccessController;
import java.security.Principal;
import java.security.PrivilegedAction;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.management.JMException;
import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.ObjectName;
import javax.management.StandardMBean;
import javax.management.remote.JMXAuthenticator;
import javax.management.remote.JMXConnectorServer;
import javax.management.remote.JMXConnectorServerFactory;
import javax.management.remote.JMXPrincipal;
import javax.management.remote.JMXServiceURL;
import javax.management.remote.MBeanServerForwarder;
import javax.naming.NameAlreadyBoundException;
import javax.naming.NameClassPair;
import javax.naming.NamingException;
import javax.naming.directory.DirContext;
import javax.security.auth.Subject;

import net.jini.core.discovery.LookupLocator;
import net.jini.core.entry.Entry;
import net.jini.core.lease.Lease;
import net.jini.core.lookup.ServiceItem;
import net.jini.lookup.entry.Name;

import com.sybase.ua.AgentInfo;
import com.sybase.ua.PluginInfo;
import com.sybase.ua.ServiceInfo;
import com.sybase.ua.connection.AgentConnectionListener;
import com.sybase.ua.discovery.AgentDiscoveryLdapAdaptor;
import com.sybase.ua.discovery.AgentIdentityImpl;
import com.sybase.ua.discovery.UDPMulticastClient;
import com.sybase.ua.discovery.ldap.AgentInfoObjectNode;
import com.sybase.ua.discovery.ldap.AgentNode;
import com.sybase.ua.discovery.ldap.DiscoveryPropertiesNode;
import com.sybase.ua.discovery.ldap.DiscoveryPropertyNode;
import com.sybase.ua.discovery.ldap.PluginNode;
import com.sybase.ua.discovery.ldap.PluginsNode;
import com.sybase.ua.discovery.ldap.RegistryNode;
import com.sybase.ua.discovery.ldap.ServiceNode;
import com.sybase.ua.discovery.ldap.ServicesNode;
import com.sybase.ua.loader.ClassLoaderFactory;
import com.sybase.ua.security.crypto.SecureObject;
import com.sybase.ua.service.AgentServiceException;
import com.sybase.ua.services.plugin.PluginRegisterService;
import com.sybase.ua.services.security.SessionContextPrincipal;
import com.sybase.ua.services.security.tool.EncryptionKeyManager;
import com.sybase.ua.services.session.Session;
import com.sybase.ua.util.AgentClientUtil;
import com.sybase.ua.util.concurrent.ThreadFactories;
import com.sybase.ua.util.ldap.LDAPConnection;
import com.sybase.ua.util.ldap.LDAPNode;

/**
 * The stand-in agent. {@link #start(File)} starts it in this JVM, {@link #startJmx(int)} serves it
 * remotely, and {@link #main(String[])} does both.
 */
public class Agent implements AgentMBean {

	/** What every stand-in service offers over JMX. */
	public interface ServiceManagement {
		boolean isStarted();

		String getId();

		String getName();
	}

	/** What the stand-in's own MBean, AgentService:name=Agent, offers over JMX. */
	public interface AgentManagement extends AgentMBean, ServiceManagement {
		AgentInfo getAgentInfo();
	}

	/** What the stand-in session service offers over JMX. */
	public interface SessionServiceManagement extends ServiceManagement {
		String findServerSessionForClient();
	}

	/** What the stand-in security service offers over JMX. */
	public interface SecurityServiceManagement extends ServiceManagement {
		String createSession(String username, char[] password, Map<String, Object> clientEnv);

		String createSession(String username, SecureObject password, Map<String, Object> clientEnv);

		void destroySession(String sessionId);

		void login(String sessionId, String username, char[] password);

		void login(String sessionId, String username, SecureObject password);

		void logout(String sessionId);

		String getUsername(String sessionId);

		boolean hasAccess(String sessionId, String resourceURL, String permission);

		String getCurrentSecurityModule(String sessionId);

		String[] getSessionSecurityModules(String sessionId);

		void reloadACLCache(String sessionId);
	}

	/** What the stand-in RMI service offers over JMX. */
	public interface RMIServiceManagement extends ServiceManagement {
		int getPort();

		void addConnectionListener(AgentConnectionListener listener);
	}

	/** What the stand-in plugin register service offers over JMX. */
	public interface PluginRegisterServiceManagement extends ServiceManagement {
		void unregisterPlugin(String pluginMBeanName) throws Exception;
	}

	/** What the stand-in plugin offers over JMX. */
	public interface PluginManagement {
		String getId();

		String getName();

		String getVersion();

		boolean isLoaded();

		String getGreeting();

		void setGreeting(String greeting);

		String greet(String name);
	}

	public static final String DEFAULT_USERS_FILE = "stubs/agent-users.properties";

	public static final String SECURITY_MODULE = "UAF";

	private static final String ANONYMOUS = "anonymous";

	private static Agent instance;

	/** The stand-in agents of this JVM that answer UDP discovery, and the socket they share. */
	private static final List<Agent> udpAgents = new CopyOnWriteArrayList<Agent>();

	private static MulticastSocket udpSocket;

	private final File agentHome;

	private final MBeanServer mbeanServer = MBeanServerFactory.newMBeanServer();

	private final Date timeStarted = new Date();

	private String version = "3.2.2";

	private boolean requireSecurePassword;

	private long sessionTimeout = TimeUnit.MINUTES.toMillis(30);

	private int port;

	private ClassLoader commonClassLoader;

	private ClassLoader serverClassLoader;

	private ClassLoader sharedClassLoader;

	private Registry registry;

	private JMXConnectorServer connectorServer;

	private ScheduledExecutorService sessionTimer;

	private final Properties users = new Properties();

	private final Map<String, Session> sessions = new ConcurrentHashMap<String, Session>();

	private final Map<String, Deque<String>> sessionUsers = new ConcurrentHashMap<String, Deque<String>>();

	private final Map<String, Long> lastActivity = new ConcurrentHashMap<String, Long>();

	private final Map<String, AgentConnectionListener> connectionListeners = new ConcurrentHashMap<String, AgentConnectionListener>();

	protected Agent(File agentHome) {
		this.agentHome = agentHome;
	}

	/**
	 * Starts the agent: <code>Agent [port [version [agentHome]]]</code>, port 9999, version 3.2.2 and the
	 * current folder by default. The system properties <code>ua.agent.secure=true</code> make it ask for
	 * encrypted passwords and <code>ua.agent.sessionTimeout</code> sets the idle time (ms) after which it
	 * calls a connection's listener back, <code>ua.agent.jini=host:port</code> registers it with that
	 * Jini lookup service, and <code>ua.agent.ldap=host:port</code> publishes it in that LDAP directory.
	 */
	public static void main(String[] args) throws Exception {
		Agent agent = start(new File(args.length > 2 ? args[2] : "."));
		if (args.length > 1) {
			agent.setVersion(args[1]);
		}
		agent.setRequireSecurePassword(Boolean.getBoolean("ua.agent.secure"));
		agent.setSessionTimeout(Long.getLong("ua.agent.sessionTimeout", agent.sessionTimeout));
		agent.startJmx(args.length > 0 ? Integer.parseInt(args[0]) : 9999);
		if (System.getProperty("ua.agent.jini") != null) {
			agent.registerWithJini(System.getProperty("ua.agent.jini"));
		}
		if (System.getProperty("ua.agent.ldap") != null) {
			agent.publishToLdap(System.getProperty("ua.agent.ldap"));
		}
		System.out.println("Agent " + agent.getVersion() + " started at " + agent.connectorServer.getAddress());
	}

	/**
	 * Starts the agent in this JVM with the agent home, registering its services and plugin.
	 */
	public static synchronized Agent start(File agentHome) throws Exception {
		Agent agent = new Agent(agentHome);
		agent.registerService("Agent", new StandardMBean(agent.new AgentService(), AgentManagement.class));
		agent.registerService("PluginRegisterService", new StandardMBean(new PluginRegisterService(agent.mbeanServer),
				PluginRegisterServiceManagement.class));
		agent.registerService("SessionService", new StandardMBean(agent.new SessionService(), SessionServiceManagement.class));
		agent.registerService("SecurityService", new StandardMBean(agent.new SecurityService(), SecurityServiceManagement.class));
		agent.registerService("RMIService", new StandardMBean(agent.new RMIService(), RMIServiceManagement.class));
		agent.mbeanServer.registerMBean(new StandardMBean(new DemoPlugin(), PluginManagement.class),
				AgentClientUtil.getPluginObjectName("demo", "1.0", 1));
		instance = agent;
		return agent;
	}

	/**
	 * Stops the agent started in this JVM.
	 */
	public static synchronized void shutdown() {
		if (instance != null) {
			instance.stopJmx();
		}
		instance = null;
	}

	/**
	 * @return the agent started in this JVM.
	 * @throws AgentServiceException if none is started.
	 */
	public static synchronized Agent getInstance() {
		if (instance == null) {
			throw new AgentServiceException("No agent is started in this JVM.");
		}
		return instance;
	}

	/**
	 * Serves the agent's MBeans over JMX/RMI on the port of a registry it creates on this machine.
	 */
	public synchronized void startJmx(int port) throws Exception {
		try (InputStream in = new FileInputStream(System.getProperty("ua.agent.users", DEFAULT_USERS_FILE))) {
			users.load(in);
		}
		registry = LocateRegistry.createRegistry(port);
		Map<String, Object> env = new HashMap<String, Object>();
		env.put(JMXConnectorServer.AUTHENTICATOR, new JMXAuthenticator() {
			public Subject authenticate(Object credentials) {
				return Agent.this.authenticate(credentials);
			}
		});
		connectorServer = JMXConnectorServerFactory.newJMXConnectorServer(
				new JMXServiceURL("service:jmx:rmi:///jndi/rmi://localhost:" + port + "/agent"), env, mbeanServer);
		connectorServer.setMBeanServerForwarder(activityTracker());
		connectorServer.start();
		this.port = port;
		sessionTimer = Executors.newSingleThreadScheduledExecutor(ThreadFactories.createThreadFactory("agent-session-timer"));
		sessionTimer.scheduleWithFixedDelay(new Runnable() {
			public void run() {
				timeOutIdleSessions();
			}
		}, 100, 100, TimeUnit.MILLISECONDS);
		answerUdpDiscovery(this);
	}

	/**
	 * Answers the UDP discovery requests sent to the group of {@link UDPMulticastClient} (and its port 4446)
	 * for the agent, with one datagram per agent to the port the request names on the sender's address.
	 */
	private static synchronized void answerUdpDiscovery(Agent agent) throws Exception {
		udpAgents.add(agent);
		if (udpSocket != null) {
			return;
		}
		final MulticastSocket socket = new MulticastSocket(UDPMulticastClient.UDP_SERVER_DEFAULT_BROADCAST_PORT);
		InetAddress group = InetAddress.getByName(UDPMulticastClient.UDP_SERVER_BROADCAST_GROUP);
		if (group.isMulticastAddress()) {
			socket.joinGroup(group);
		}
		udpSocket = socket;
		ThreadFactories.createThreadFactory("agent-udp-discovery").newThread(new Runnable() {
			public void run() {
				byte[] buf = new byte[1024];
				while (!socket.isClosed()) {
					try {
						DatagramPacket request = new DatagramPacket(buf, buf.length);
						socket.receive(request);
						String text = new String(request.getData(), 0, request.getLength());
						if (!text.startsWith(UDPMulticastClient.UDP_SERVER_REQUEST_HEADER) || !text.contains("udp-port=")) {
							continue;
						}
						String port = text.substring(text.indexOf("udp-port=") + "udp-port=".length()).split(",")[0];
						for (Agent a : udpAgents) {
							byte[] response = a.udpResponse().getBytes();
							socket.send(new DatagramPacket(response, response.length, request.getAddress(), Integer.parseInt(port)));
						}
					} catch (Exception e) {
						// closed, or a request that is not one
					}
				}
			}
		}).start();
	}

	private static synchronized void stopAnsweringUdpDiscovery(Agent agent) {
		udpAgents.remove(agent);
		if (udpAgents.isEmpty() && udpSocket != null) {
			udpSocket.close();
			udpSocket = null;
		}
	}

	/**
	 * @return the UDP discovery response with the agent's own figures.
	 */
	String udpResponse() throws Exception {
		return UDPMulticastClient.UDP_SERVER_RESPONSE_HEADER + ",agent=Agent,host=" + getHost() + ",rmi-port=" + port
				+ ",agent-home=" + getAgentHome() + ",version=" + version + ",build=" + getBuildNumber() + ",os-name="
				+ getOSName() + ",os-version=" + getOSVersion() + ",os-arch=" + getOSArchitecture() + ",time-started="
				+ timeStarted.getTime() + ",secured=" + requireSecurePassword + ",inetaddr="
				+ InetAddress.getLocalHost().getHostAddress();
	}

	/**
	 * Registers the agent's identity, with its information, with the Jini lookup service at host:port.
	 */
	public void registerWithJini(String hostAndPort) throws Exception {
		AgentIdentityImpl identity = new AgentIdentityImpl();
		identity.setProtocol("rmi");
		identity.setHost(getHost());
		identity.setPort(String.valueOf(port));
		identity.setAgentInfo(getAgentInfo());
		new LookupLocator("jini://" + hostAndPort).getRegistrar().register(new ServiceItem(null, identity, new Entry[] { new Name("Unified Agent") }),
				Lease.FOREVER);
	}

	/**
	 * Publishes the agent, as RUNNING, in the LDAP directory at host:port under the default base DN of LDAP
	 * discovery, creating the base entry and the registry node when they are not there yet.
	 */
	public void publishToLdap(String hostAndPort) throws Exception {
		Properties props = new Properties();
		props.setProperty(LDAPConnection.PROP_HOST, hostAndPort.substring(0, hostAndPort.lastIndexOf(':')));
		props.setProperty(LDAPConnection.PROP_PORT, hostAndPort.substring(hostAndPort.lastIndexOf(':') + 1));
		LDAPConnection connection = LDAPConnection.createLDAPConnection(props);
		connection.connect();
		try {
			DirContext ctx = connection.getDirectoryContext();
			String registryDn = "cn=registry," + AgentDiscoveryLdapAdaptor.DEFAULT_BASE_DN;
			LDAPNode base = new LDAPNode(AgentDiscoveryLdapAdaptor.DEFAULT_BASE_DN, ctx);
			base.getAttributes().put("objectClass", "domain");
			base.getAttributes().put("dc", "agents");
			for (LDAPNode node : new LDAPNode[] { base, new RegistryNode("registry", registryDn, ctx) }) {
				try {
					node.create();
				} catch (NameAlreadyBoundException e) {
					// published by another agent
				}
			}
			String cn = getHost() + "_" + port;
			AgentNode agentNode = new AgentNode(cn, "cn=" + cn + "," + registryDn, this, String.valueOf(port), "RUNNING", ctx);
			if (agentNode.exists()) {
				// left by an agent started earlier on this host and port
				unbindTree(ctx, agentNode.getDistinguishedName());
			}
			publish(agentNode, getAgentInfo());
		} finally {
			connection.disconnect();
		}
	}

	/**
	 * Creates the agent node, and below it the agent information and the nodes of its plugins and services with
	 * their discovery properties, as LDAP discovery reads them.
	 */
	public static void publish(AgentNode agentNode, AgentInfo info) throws NamingException {
		DirContext ctx = agentNode.getDirectoryContext();
		String dn = agentNode.getDistinguishedName();
		agentNode.create();
		new AgentInfoObjectNode("agentInfo", "cn=agentInfo," + dn, ctx).create(info);
		String pluginsDn = "cn=" + PluginsNode.COMMON_NAME + "," + dn;
		new PluginsNode(PluginsNode.COMMON_NAME, pluginsDn, ctx).create();
		for (PluginInfo plugin : info.getPluginInfos()) {
			String pluginDn = "cn=" + plugin.getId() + "_" + plugin.getVersion() + "_" + plugin.getInstanceNumber() + "," + pluginsDn;
			new PluginNode(plugin.getId(), pluginDn, plugin, ctx).create();
			publishProperties(ctx, pluginDn, plugin.getDiscoveryProperties());
		}
		String servicesDn = "cn=" + ServicesNode.COMMON_NAME + "," + dn;
		new ServicesNode(ServicesNode.COMMON_NAME, servicesDn, ctx).create();
		for (ServiceInfo service : info.getServiceInfos()) {
			String serviceDn = "cn=" + service.getId() + "," + servicesDn;
			new ServiceNode(service.getId(), serviceDn, service, ctx).create();
			publishProperties(ctx, serviceDn, service.getDiscoveryProperties());
		}
	}

	private static void unbindTree(DirContext ctx, String dn) throws NamingException {
		for (NameClassPair child : Collections.list(ctx.list(dn))) {
			unbindTree(ctx, child.getName() + "," + dn);
		}
		ctx.unbind(dn);
	}

	private static void publishProperties(DirContext ctx, String parentDn, Map<String, Object> properties) throws NamingException {
		String propsDn = "cn=" + DiscoveryPropertiesNode.COMMON_NAME + "," + parentDn;
		new DiscoveryPropertiesNode(DiscoveryPropertiesNode.COMMON_NAME, propsDn, ctx).create();
		for (Map.Entry<String, Object> p : properties.entrySet()) {
			new DiscoveryPropertyNode(p.getKey(), "cn=" + p.getKey() + "," + propsDn, p.getKey(), p.getValue(), ctx).create();
		}
	}

	/**
	 * Stops serving over JMX.
	 */
	public synchronized void stopJmx() {
		stopAnsweringUdpDiscovery(this);
		try {
			if (sessionTimer != null) {
				sessionTimer.shutdownNow();
			}
			if (connectorServer != null) {
				connectorServer.stop();
			}
			if (registry != null) {
				UnicastRemoteObject.unexportObject(registry, true);
			}
		} catch (Exception e) {
			// stopping anyway
		}
		connectorServer = null;
		registry = null;
	}

	/**
	 * Registers a service MBean as <code>AgentService:name=&lt;id&gt;</code>.
	 */
	public void registerService(String id, Object mbean) throws Exception {
		mbeanServer.registerMBean(mbean, AgentClientUtil.getServiceObjectName(id));
	}

	public MBeanServer getMBeanServer() {
		return mbeanServer;
	}

	/**
	 * @return the common class loader of the agent home, the parent of the server and shared class loaders.
	 */
	public synchronized ClassLoader getCommonClassLoader() throws Exception {
		if (commonClassLoader == null) {
			commonClassLoader = ClassLoaderFactory.createCommonClassLoader(getAgentHome(), getClass().getClassLoader());
		}
		return commonClassLoader;
	}

	public synchronized ClassLoader getServerClassLoader() throws Exception {
		if (serverClassLoader == null) {
			serverClassLoader = ClassLoaderFactory.createServerClassLoader(getAgentHome(), getCommonClassLoader());
		}
		return serverClassLoader;
	}

	public synchronized ClassLoader getSharedClassLoader() throws Exception {
		if (sharedClassLoader == null) {
			sharedClassLoader = ClassLoaderFactory.createSharedClassLoader(getAgentHome(), getCommonClassLoader());
		}
		return sharedClassLoader;
	}

	public boolean isAgentServiceAvailable(String serviceId) {
		try {
			return mbeanServer.isRegistered(AgentClientUtil.getServiceObjectName(serviceId));
		} catch (Exception e) {
			return false;
		}
	}

	public Object getAgentServiceAttribute(String serviceId, String attribute) {
		try {
			return mbeanServer.getAttribute(AgentClientUtil.getServiceObjectName(serviceId), attribute);
		} catch (Exception e) {
			throw new AgentServiceException("Failed to get " + attribute + " of " + serviceId, e);
		}
	}

	public Object invokeAgentServiceMethod(String serviceId, String operation, Object[] params, String[] signature) {
		try {
			return mbeanServer.invoke(AgentClientUtil.getServiceObjectName(serviceId), operation, params, signature);
		} catch (Exception e) {
			throw new AgentServiceException("Failed to invoke " + operation + " of " + serviceId, e);
		}
	}

	/**
	 * @return the agent's information built from its registered services and plugins.
	 */
	public AgentInfo getAgentInfo() {
		List<ServiceInfo> services = new ArrayList<ServiceInfo>();
		List<PluginInfo> plugins = new ArrayList<PluginInfo>();
		try {
			for (ObjectName name : mbeanServer.queryNames(new ObjectName("AgentService:*"), null)) {
				String id = name.getKeyProperty("name");
				Map<String, Object> discovery = new HashMap<String, Object>();
				if (id.equals("SecurityService")) {
					discovery.put("requireSecureConnectionPassword", String.valueOf(requireSecurePassword));
					discovery.put("encryptionAlgorithm", SecureObject.DEFAULT_ENCRYPTION_ALGORITHM);
					discovery.put("cipherProviderClass", SecureObject.DEFAULT_PROVIDER_CLASS);
				} else if (id.equals("RMIService")) {
					discovery.put("port", String.valueOf(port));
				}
				services.add(new ServiceInfo(id, id, true, true, discovery));
			}
			for (ObjectName name : mbeanServer.queryNames(new ObjectName("AgentPlugin:*"), null)) {
				String[] parts = name.getKeyProperty("name").split("_");
				boolean loaded = Boolean.TRUE.equals(mbeanServer.getAttribute(name, "Loaded"));
				plugins.add(new PluginInfo(parts[0], parts[0], parts[1], Integer.parseInt(parts[2]), "Stand-in", loaded, true,
						true, new File(agentHome, "plugins/" + parts[0]).getPath(), new HashMap<String, Object>()));
			}
		} catch (JMException e) {
			throw new AgentServiceException("Failed to list the agent's services and plugins", e);
		}
		AgentInfo info = new AgentInfo(getHost(), version, getBuildNumber(), timeStarted, String.valueOf(port), getAgentHome(),
				getOSName(), getOSVersion(), getOSArchitecture(), plugins, services);
		info.setStatus("RUNNING");
		info.setTimeChecked(new Date());
		return info;
	}

	public String getAgentHome() {
		return agentHome.getAbsolutePath();
	}

	public String getHost() {
		try {
			return InetAddress.getLocalHost().getCanonicalHostName();
		} catch (Exception e) {
			return "localhost";
		}
	}

	public int getPort() {
		return port;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	/**
	 * @param requireSecurePassword whether clients must send passwords sealed in a SecureObject.
	 */
	public void setRequireSecurePassword(boolean requireSecurePassword) {
		this.requireSecurePassword = requireSecurePassword;
	}

	/**
	 * @param sessionTimeout the idle time in milliseconds after which a connection's listener is called back.
	 */
	public void setSessionTimeout(long sessionTimeout) {
		this.sessionTimeout = sessionTimeout;
	}

	public String getBuildNumber() {
		return "1";
	}

	public Date getTimeStarted() {
		return timeStarted;
	}

	public String getOSName() {
		return ManagementFactory.getOperatingSystemMXBean().getName();
	}

	public String getOSVersion() {
		return ManagementFactory.getOperatingSystemMXBean().getVersion();
	}

	public String getOSArchitecture() {
		return ManagementFactory.getOperatingSystemMXBean().getArch();
	}

	/**
	 * Admits anonymous and the users of the users file, and opens a session when the client sends its environment.
	 */
	@SuppressWarnings("unchecked")
	Subject authenticate(Object credentials) {
		if (!(credentials instanceof Map)) {
			throw new SecurityException("No credentials.");
		}
		Map<String, Object> map = (Map<String, Object>) credentials;
		Object user = map.get("com.sybase.ua.security.username");
		String username = user instanceof Principal ? ((Principal) user).getName() : (String) user;
		checkPassword(username, map.get("com.sybase.ua.security.password"));
		Subject subject = subjectOf(username);
		Map<String, Object> clientEnv = (Map<String, Object>) map.get("com.sybase.ua.security.clientenv");
		if (clientEnv != null) {
			String sessionId = openSession(username, subject, clientEnv);
			subject.getPrincipals().add(new SessionContextPrincipal(sessionId, new HashMap<String, Object>()));
		}
		return subject;
	}

	private static Subject subjectOf(String username) {
		Subject subject = new Subject();
		subject.getPrincipals().add(new JMXPrincipal(username));
		return subject;
	}

	private String openSession(String username, Subject subject, Map<String, Object> clientEnv) {
		Session session = Session.createSession(username, subject, clientEnv);
		sessions.put(session.getSessionID(), session);
		Deque<String> stack = new ArrayDeque<String>();
		stack.push(username);
		sessionUsers.put(session.getSessionID(), stack);
		lastActivity.put(session.getSessionID(), System.currentTimeMillis());
		return session.getSessionID();
	}

	private void checkPassword(String username, Object password) {
		if (ANONYMOUS.equals(username)) {
			return;
		}
		if (requireSecurePassword && !(password instanceof SecureObject)) {
			throw new SecurityException("The agent requires a password sealed in a SecureObject.");
		}
		char[] clear;
		try {
			clear = password instanceof SecureObject ? (char[]) ((SecureObject) password).getSealedObject().getObject(
					EncryptionKeyManager.getInstance().getEncryptionKeyByID("DES.SECURE.OBJECT", SecureObject.DEFAULT_PROVIDER_CLASS))
					: (char[]) password;
		} catch (Exception e) {
			throw new SecurityException("Cannot open the password: " + e.getMessage());
		}
		String expected = username != null ? users.getProperty(username) : null;
		if (expected == null || clear == null || !expected.equals(new String(clear))) {
			throw new SecurityException("Invalid user name or password.");
		}
	}

	/**
	 * @return the session of the connection making the current call, or null.
	 */
	private static String currentSessionId() {
		final AccessControlContext context = AccessController.getContext();
		Subject subject = AccessController.doPrivileged(new PrivilegedAction<Subject>() {
			public Subject run() {
				return Subject.getSubject(context);
			}
		});
		if (subject != null) {
			for (SessionContextPrincipal p : subject.getPrincipals(SessionContextPrincipal.class)) {
				return p.getName();
			}
		}
		return null;
	}

	private Deque<String> usersOf(String sessionId) {
		Deque<String> stack = sessionUsers.get(sessionId);
		if (stack == null) {
			throw new SecurityException("No such session: " + sessionId);
		}
		return stack;
	}

	/**
	 * An MBeanServer forwarder that records the time of each call of a session.
	 */
	private MBeanServerForwarder activityTracker() {
		return (MBeanServerForwarder) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { MBeanServerForwarder.class }, new InvocationHandler() {
					private MBeanServer next;

					public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
						if (method.getName().equals("setMBeanServer")) {
							next = (MBeanServer) args[0];
							return null;
						} else if (method.getName().equals("getMBeanServer")) {
							return next;
						}
						String sessionId = currentSessionId();
						if (sessionId != null) {
							lastActivity.put(sessionId, System.currentTimeMillis());
						}
						try {
							return method.invoke(next, args);
						} catch (InvocationTargetException e) {
							throw e.getCause();
						}
					}
				});
	}

	/**
	 * Calls back the listeners of the sessions idle for longer than the session time-out.
	 */
	private void timeOutIdleSessions() {
		long now = System.currentTimeMillis();
		for (Map.Entry<String, AgentConnectionListener> e : connectionListeners.entrySet()) {
			Long last = lastActivity.get(e.getKey());
			if (last != null && now - last > sessionTimeout && connectionListeners.remove(e.getKey()) != null) {
				try {
					e.getValue().onConnectionTimedOut();
				} catch (Exception gone) {
					// the client is gone
				}
			}
		}
	}

	/** The id, name and state of a stand-in service. */
	abstract static class StandInService implements ServiceManagement {
		private final String id;

		StandInService(String id) {
			this.id = id;
		}

		public boolean isStarted() {
			return true;
		}

		public String getId() {
			return id;
		}

		public String getName() {
			return "Stand-in " + id;
		}
	}

	/** AgentService:name=Agent. */
	class AgentService extends StandInService implements AgentManagement {
		AgentService() {
			super("Agent");
		}

		public AgentInfo getAgentInfo() {
			return Agent.this.getAgentInfo();
		}

		public String getVersion() {
			return Agent.this.getVersion();
		}

		public String getBuildNumber() {
			return Agent.this.getBuildNumber();
		}

		public String getHost() {
			return Agent.this.getHost();
		}

		public String getAgentHome() {
			return Agent.this.getAgentHome();
		}

		public Date getTimeStarted() {
			return Agent.this.getTimeStarted();
		}

		public String getOSName() {
			return Agent.this.getOSName();
		}

		public String getOSVersion() {
			return Agent.this.getOSVersion();
		}

		public String getOSArchitecture() {
			return Agent.this.getOSArchitecture();
		}
	}

	/** AgentService:name=SessionService. */
	class SessionService extends StandInService implements SessionServiceManagement {
		SessionService() {
			super("SessionService");
		}

		public String findServerSessionForClient() {
			return currentSessionId();
		}
	}

	/** AgentService:name=SecurityService. */
	class SecurityService extends StandInService implements SecurityServiceManagement {
		SecurityService() {
			super("SecurityService");
		}

		public String createSession(String username, char[] password, Map<String, Object> clientEnv) {
			checkPassword(username, password);
			return openSession(username, subjectOf(username), clientEnv);
		}

		public String createSession(String username, SecureObject password, Map<String, Object> clientEnv) {
			checkPassword(username, password);
			return openSession(username, subjectOf(username), clientEnv);
		}

		public void destroySession(String sessionId) {
			sessions.remove(sessionId);
			sessionUsers.remove(sessionId);
			connectionListeners.remove(sessionId);
		}

		public void login(String sessionId, String username, char[] password) {
			checkPassword(username, password);
			usersOf(sessionId).push(username);
			sessions.get(sessionId).update(username, subjectOf(username));
		}

		public void login(String sessionId, String username, SecureObject password) {
			checkPassword(username, password);
			usersOf(sessionId).push(username);
			sessions.get(sessionId).update(username, subjectOf(username));
		}

		public void logout(String sessionId) {
			Deque<String> stack = usersOf(sessionId);
			if (stack.size() > 1) {
				stack.pop();
			}
			sessions.get(sessionId).update(stack.peek(), subjectOf(stack.peek()));
		}

		public String getUsername(String sessionId) {
			return usersOf(sessionId).peek();
		}

		public boolean hasAccess(String sessionId, String resourceURL, String permission) {
			return "read".equalsIgnoreCase(permission) || !ANONYMOUS.equals(getUsername(sessionId));
		}

		public String getCurrentSecurityModule(String sessionId) {
			usersOf(sessionId);
			return SECURITY_MODULE;
		}

		public String[] getSessionSecurityModules(String sessionId) {
			usersOf(sessionId);
			return new String[] { SECURITY_MODULE };
		}

		public void reloadACLCache(String sessionId) {
			usersOf(sessionId);
		}
	}

	/** AgentService:name=RMIService. */
	class RMIService extends StandInService implements RMIServiceManagement {
		RMIService() {
			super("RMIService");
		}

		public int getPort() {
			return port;
		}

		public void addConnectionListener(AgentConnectionListener listener) {
			String sessionId = currentSessionId();
			if (sessionId != null) {
				connectionListeners.put(sessionId, listener);
			}
		}
	}

	/** AgentPlugin:name=demo_1.0_1. */
	public static class DemoPlugin implements PluginManagement {
		private volatile String greeting = "Hello";

		public String getId() {
			return "demo";
		}

		public String getName() {
			return "Demo Plugin";
		}

		public String getVersion() {
			return "1.0";
		}

		public boolean isLoaded() {
			return true;
		}

		public String getGreeting() {
			return greeting;
		}

		public void setGreeting(String greeting) {
			this.greeting = greeting;
		}

		public String greet(String name) {
			return greeting + ", " + name;
		}
	}
}
