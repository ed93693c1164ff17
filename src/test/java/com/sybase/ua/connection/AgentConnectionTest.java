package com.sybase.ua.connection;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.management.ObjectName;
import javax.management.Query;
import javax.management.StandardMBean;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sybase.ua.AgentConnection;
import com.sybase.ua.AgentConnectionFactory;
import com.sybase.ua.AgentInfo;
import com.sybase.ua.AgentURL;
import com.sybase.ua.AuthenticationException;
import com.sybase.ua.PluginInfo;
import com.sybase.ua.ServiceInfo;
import com.sybase.ua.plugin.AgentPluginException;
import com.sybase.ua.services.Agent;

class AgentConnectionTest {

	static final String PLUGIN = "AgentPlugin:name=demo_1.0_1";

	@TempDir
	File home;

	Agent agent;

	AgentConnection connection;

	static int freePort() throws Exception {
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	@BeforeEach
	void startAgent() throws Exception {
		agent = Agent.start(home);
	}

	AgentConnection connect(String version) throws Exception {
		agent.setVersion(version);
		agent.startJmx(freePort());
		return connection = AgentConnectionFactory.createAgentConnection("localhost:" + agent.getPort());
	}

	@AfterEach
	void stopAgent() throws Exception {
		if (connection != null) {
			connection.disconnect();
		}
		Agent.shutdown();
	}

	@Test
	void anonymousConnectionReadsAgentInfo() throws Exception {
		AgentConnection c = connect("3.2.2");
		c.connect();
		assertTrue(c.isConnected());
		AgentInfo info = c.getAgentInfo(false);
		assertEquals("3.2.2", info.getVersion());
		assertEquals(String.valueOf(agent.getPort()), info.getRMIPort());
		assertEquals(home.getAbsolutePath(), info.getAgentHome());
		assertEquals("anonymous", c.getUsername());
		c.disconnect();
		assertFalse(c.isConnected());
	}

	@Test
	void userConnectionLoginAndLogout() throws Exception {
		AgentConnection c = connect("3.2.2");
		c.connect("operator", "operator123".toCharArray());
		assertEquals("operator", c.getUsername());
		c.login("admin", "admin123".toCharArray());
		assertEquals("admin", c.getUsername());
		assertEquals("admin", c.invokeAgentServiceMethod("SecurityService", "getUsername",
				new Object[] { c.getSessionID() }, new String[] { "java.lang.String" }));
		c.logout();
		assertEquals("operator", c.getUsername());
		assertThrows(AuthenticationException.class, () -> c.login("admin", "wrong".toCharArray()));
		assertEquals("operator", c.getUsername());
		c.login("admin", "admin123".toCharArray());
		c.disconnect();
		c.login("operator", "operator123".toCharArray());
		assertEquals("operator", c.getUsername());
		c.disconnect();

		Map<String, Object> credentials = new HashMap<String, Object>();
		credentials.put("username", "admin");
		credentials.put("password", "admin123".toCharArray());
		c.connect(credentials);
		assertEquals("admin", c.getUsername());
	}

	@Test
	void wrongPasswordIsAuthenticationException() throws Exception {
		AgentConnection c = connect("3.2.2");
		assertThrows(AuthenticationException.class, () -> c.connect("admin", "wrong".toCharArray()));
		assertFalse(c.isConnected());
	}

	@Test
	void failedSessionLookupLeavesNoConnection() throws Exception {
		AgentConnection c = connect("3.2.2");
		agent.getMBeanServer().unregisterMBean(new ObjectName("AgentService:name=SessionService"));
		ConnectionInfo info = ((ServerManagedSessionAgentConnection) c).getConnectionInfo();
		JmxAgentConnection jmx = new JmxAgentConnection(info, JmxAgentConnection.createCredentials(info, "admin", "admin123".toCharArray()));
		assertThrows(JmxConnectionException.class, () -> jmx.connect());
		assertFalse(jmx.isConnected());
		assertEquals(null, jmx.getJmxConnector());
	}

	@Test
	void agentThatIsNotThereFails() throws Exception {
		AgentConnection c = AgentConnectionFactory.createAgentConnection("localhost:" + freePort());
		assertThrows(JmxConnectionException.class, () -> c.connect());
	}

	@Test
	void listsAndChecksServicesAndPlugins() throws Exception {
		AgentConnection c = connect("3.2.2");
		c.connect((Map<String, Object>) null);
		assertEquals(Arrays.asList("Agent", "PluginRegisterService", "RMIService", "SecurityService", "SessionService"),
				c.getAgentServiceIds());
		assertTrue(c.getAgentServiceMBeanNames().contains("AgentService:name=SessionService"));
		assertEquals(Arrays.asList("demo"), c.getAgentPluginIds());
		assertEquals(Arrays.asList("1.0"), c.getAgentPluginVersions("demo"));
		assertEquals("1.0", c.getAgentPluginLatestVersion("demo"));
		assertArrayEquals(new int[] { 1 }, c.getAgentPluginInstanceNumbers("demo", "1.0"));
		assertEquals(Arrays.asList(PLUGIN), c.getAgentPluginMBeanNames());
		assertTrue(c.isAgentServiceAvailable("RMIService"));
		assertFalse(c.isAgentServiceAvailable("NoService"));
		assertTrue(c.isAgentServiceStarted("SecurityService"));
		assertTrue(c.isAgentServiceMethodAvailable("SecurityService", "login"));
		assertTrue(c.isAgentPluginAvailable("demo", "1.0", 1));
		assertTrue(c.isAgentPluginLoaded("demo", "1.0", 1));
		assertTrue(c.isAgentPluginMethodAvailable("demo", "1.0", 1, "greet"));
		assertFalse(c.isAgentPluginMethodAvailable("demo", "1.0", 1, "nothing"));

		for (String name : new String[] { "demo_1.0_2", "demo_2.0_1", "demo_10.0_1", "temp_1.0_1" }) {
			agent.getMBeanServer().registerMBean(new StandardMBean(new Agent.DemoPlugin(), Agent.PluginManagement.class),
					new ObjectName("AgentPlugin:name=" + name));
		}
		AgentInfo info = c.getAgentInfo(false);
		assertEquals(Arrays.asList("demo", "temp"), c.getAgentPluginIds());
		assertEquals(Arrays.asList("1.0", "2.0", "10.0"), c.getAgentPluginVersions("demo"));
		assertEquals("10.0", c.getAgentPluginLatestVersion("demo"));
		assertEquals("10.0", info.getPluginLatestVersion("demo"));
	}

	@Test
	void discoveryPropertiesOutliveTheirInfo() throws Exception {
		AgentConnection c = connect("3.2.2");
		c.connect();
		ServiceInfo rmi = c.getAgentInfo(false).getServiceInfo("RMIService");
		PluginInfo demo = c.getAgentInfo(false).getPluginInfos().get(0);
		Map<String, Object> serviceProperties = rmi.getDiscoveryProperties();
		Map<String, Object> pluginProperties = demo.getDiscoveryProperties();
		pluginProperties.put("url", "http://demo");
		for (Object dropped : new Object[] { rmi, demo }) { // as the garbage collector finalizes them
			Method finalize = dropped.getClass().getDeclaredMethod("finalize");
			finalize.setAccessible(true);
			finalize.invoke(dropped);
		}
		assertEquals("http://demo", pluginProperties.get("url"));
		assertEquals(String.valueOf(agent.getPort()), serviceProperties.get("port"));
	}

	@Test
	void readsWritesAndInvokes() throws Exception {
		AgentConnection c = connect("3.2.2");
		c.connect("admin", "admin123".toCharArray());
		assertEquals(agent.getPort(), c.getAgentServiceProperty("RMIService", "port"));
		assertEquals("Hello", c.getAgentPluginProperty(PLUGIN, "greeting"));
		c.setAgentPluginProperty("demo", "1.0", 1, "greeting", "Hi");
		assertEquals("Hi", c.getAgentPluginProperties("demo", "1.0", 1).get("Greeting"));
		assertEquals(Arrays.asList("Greeting", "Id", "Loaded", "Name", "Version"), c.getAgentPluginPropertyNames(PLUGIN));
		c.setMBeanAttribute(PLUGIN, "Greeting", "Hey");
		assertEquals("Hey", c.getMBeanAttribute(PLUGIN, "Greeting"));
		assertEquals("Hey, you", c.invokeAgentPluginMethod(PLUGIN, "greet", new Object[] { "you" }, new String[] { "java.lang.String" }));
		assertEquals("Hey, me", c.invokeMBeanOperation(PLUGIN, "greet", new Object[] { "me" }, new String[] { "java.lang.String" }));
		assertEquals(c.getSessionID(), c.invokeAgentServiceMethod("SessionService", "findServerSessionForClient", new Object[0], new String[0]));
		assertEquals(1, c.queryMBeans(new ObjectName("AgentPlugin:*"), null).size());
		assertEquals(0, c.queryMBeans(new ObjectName("AgentService:*"), Query.eq(Query.attr("Greeting"), Query.value("Hey"))).size());
		assertEquals(1, c.queryMBeans(new ObjectName("AgentPlugin:*"), Query.eq(Query.attr("Greeting"), Query.value("Hey"))).size());
		assertEquals("greet", c.getMBeanInfo(PLUGIN).getOperations()[0].getName());
		assertTrue(Arrays.asList(c.getDomains()).contains("AgentPlugin"));
		AgentPluginException bad = assertThrows(AgentPluginException.class,
				() -> ((ServerManagedSessionAgentConnection) c).getAgentPluginIdFromObjectNameString("demo_1.0"));
		assertTrue(bad.getMessage().startsWith("Complete plugin object name specification is invalid"));
	}

	@Test
	void securityCalls() throws Exception {
		AgentConnection c = connect("3.2.2");
		c.connect();
		assertTrue(c.hasAccess("objectName=AgentPlugin:name=demo_1.0_1&type=ATTRIBUTE&path=Greeting", "read"));
		assertFalse(c.hasAccess("objectName=AgentPlugin:name=demo_1.0_1&type=ATTRIBUTE&path=Greeting", "write"));
		c.login("admin", "admin123".toCharArray());
		assertTrue(c.hasAccess("objectName=AgentPlugin:name=demo_1.0_1&type=ATTRIBUTE&path=Greeting", "write"));
		assertEquals(Agent.SECURITY_MODULE, c.getCurrentSecurityModule());
		assertArrayEquals(new String[] { Agent.SECURITY_MODULE }, c.getSessionSecurityModules());
		c.reloadACLCache();
		assertTrue(c.getSessionID().length() > 0);
		assertFalse(c.isSecureConnection());
	}

	@Test
	void secureAgentGetsSealedPassword() throws Exception {
		agent.setRequireSecurePassword(true);
		AgentConnection c = connect("3.2.2");
		c.connect("admin", "admin123".toCharArray());
		assertTrue(c.isSecureConnection());
		assertEquals("DES", c.getEncryptionAlgorithm());
		assertEquals("admin", c.invokeAgentServiceMethod("SecurityService", "getUsername",
				new Object[] { c.getSessionID() }, new String[] { "java.lang.String" }));
		c.disconnect();
		assertThrows(AuthenticationException.class, () -> c.connect("admin", "nope".toCharArray()));
	}

	@Test
	void legacyAgentUsesCreatedSessions() throws Exception {
		AgentConnection c = connect("3.1.0");
		c.connect("admin", "admin123".toCharArray());
		String session = c.getSessionID();
		assertEquals("admin", c.invokeAgentServiceMethod("SecurityService", "getUsername",
				new Object[] { session }, new String[] { "java.lang.String" }));
		c.disconnect();
		Agent.SecurityServiceManagement security = javax.management.JMX.newMBeanProxy(agent.getMBeanServer(),
				new ObjectName("AgentService:name=SecurityService"), Agent.SecurityServiceManagement.class);
		assertThrows(SecurityException.class, () -> security.getUsername(session));
	}

	@Test
	void listenerHearsTimeOut() throws Exception {
		agent.setSessionTimeout(300);
		AgentConnection c = connect("3.2.2");
		CountDownLatch heard = new CountDownLatch(1);
		AgentConnection[] source = new AgentConnection[1];
		c.addConnectionListener(conn -> {
			source[0] = conn;
			heard.countDown();
		});
		c.connect();
		assertTrue(heard.await(10, TimeUnit.SECONDS));
		assertEquals(c, source[0]);
	}

	@Test
	void agentUrlForms() throws Exception {
		String longForm = "service:jmx:rmi:///jndi/rmi://example:4242/agent";
		assertEquals(longForm, AgentURL.createAgentURL("example:4242").getURLLongFormat());
		assertEquals(longForm, AgentURL.createAgentURL("rmi://example:4242").getURLLongFormat());
		assertEquals(longForm, AgentURL.createAgentURL(longForm).getURLLongFormat());
		assertEquals("rmi://example:4242", AgentURL.createAgentURL(longForm).getURLShortFormat());
		AgentURL byHost = AgentURL.createAgentURL("example");
		assertEquals("9999", byHost.getPort());
		assertEquals("rmi", byHost.getProtocol());
		assertEquals(longForm.replace("4242", "9999"), byHost.getJmxServiceURL().toString());
	}
}
