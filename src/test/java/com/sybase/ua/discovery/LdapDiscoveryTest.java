package com.sybase.ua.discovery;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sybase.ua.AgentDiscovery;
import com.sybase.ua.AgentInfo;
import com.sybase.ua.FastDiscoveryFilter;
import com.sybase.ua.PluginInfo;
import com.sybase.ua.discovery.ldap.AgentNode;
import com.sybase.ua.discovery.ldap.RegistryNode;
import com.sybase.ua.services.Agent;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;

class LdapDiscoveryTest {

	static final String BASE = AgentDiscoveryLdapAdaptor.DEFAULT_BASE_DN;

	InMemoryDirectoryServer server;

	DirContext ctx;

	@BeforeEach
	void startDirectory() throws Exception {
		InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig(BASE);
		config.setSchema(null);
		config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", java.net.InetAddress.getLoopbackAddress(), 0, null));
		server = new InMemoryDirectoryServer(config);
		server.startListening();
		server.add("dn: " + BASE, "objectClass: domain", "dc: agents");
		Hashtable<String, Object> env = new Hashtable<String, Object>();
		env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
		env.put(Context.PROVIDER_URL, "ldap://127.0.0.1:" + server.getListenPort());
		ctx = new InitialDirContext(env);
		new RegistryNode("registry", "cn=registry," + BASE, ctx).create();
	}

	@AfterEach
	void stopDirectory() throws Exception {
		ctx.close();
		server.shutDown(true);
		Agent.shutdown();
	}

	/** Publishes the agent in the directory as the agent does, with the project's writer nodes. */
	void publish(String cn, AgentInfo info) throws Exception {
		Agent.publish(new AgentNode(cn, "cn=" + cn + ",cn=registry," + BASE, info, ctx), info);
	}

	AgentInfo agentInfo(File home, String status) throws Exception {
		Agent agent = Agent.start(home);
		AgentInfo info = agent.getAgentInfo();
		info.getPluginInfos().get(0).getDiscoveryProperties().put("url", "http://demo");
		Calendar afternoon = Calendar.getInstance();
		afternoon.set(2026, Calendar.MARCH, 4, 14, 13, 0);
		afternoon.set(Calendar.MILLISECOND, 0);
		info.setTimeStarted(afternoon.getTime());
		info.setStatus(status);
		return info;
	}

	AgentDiscovery discover() throws Exception {
		AgentDiscovery discovery = new AgentDiscovery("ldap", "127.0.0.1", String.valueOf(server.getListenPort()));
		discovery.discover(new Properties());
		return discovery;
	}

	@Test
	void findsRunningAgentsWithPluginsServicesAndProperties(@TempDir File dir) throws Exception {
		assertTrue(discover().getAgentInfos().isEmpty());

		AgentInfo one = agentInfo(new File(dir, "one"), "RUNNING");
		one.setRMIPort("9001");
		publish("one", one);
		publish("stopped", agentInfo(new File(dir, "stopped"), "STOPPED"));

		AgentDiscovery discovery = discover();
		assertEquals(1, discovery.getAgentInfos().size());
		AgentInfo found = discovery.getAgentInfos().get(0);
		assertEquals(one.getAgentHome(), found.getAgentHome());
		assertEquals(one.getTimeStarted(), found.getTimeStarted());
		assertEquals("RUNNING", found.getStatus());
		PluginInfo plugin = found.getPluginInfo("demo", "1.0", "1");
		assertEquals("http://demo", plugin.getDiscoveryProperty("url"));
		assertEquals("false", found.getServiceInfo("SecurityService").getDiscoveryProperty("requireSecureConnectionPassword"));
		assertEquals(5, found.getServiceInfos().size());
		assertEquals(1, discovery.getAgentConnections().size());

		AgentInfo portless = agentInfo(new File(dir, "portless"), "RUNNING");
		portless.getServiceInfo("RMIService").getDiscoveryProperties().put("port", "");
		publish("portless", portless);
		assertEquals(2, discover().getAgentInfos().size());
	}

	@Test
	void fastFilterKeepsAgentsWithAcceptedPlugins(@TempDir File dir) throws Exception {
		publish("one", agentInfo(new File(dir, "one"), "RUNNING"));
		AgentInfo other = agentInfo(new File(dir, "two"), "RUNNING");
		other.getPluginInfos().clear();
		publish("two", other);
		AgentDiscovery discovery = new AgentDiscovery("ldap", "127.0.0.1", String.valueOf(server.getListenPort()));
		discovery.discover(new FastDiscoveryFilter() {
			private static final long serialVersionUID = 1L;

			@Override
			public boolean acceptAgentPlugin(PluginInfo plugin) {
				return plugin.getId().equals("demo");
			}
		});
		assertEquals(1, discovery.getAgentInfos().size());
		assertEquals(new File(dir, "one").getAbsolutePath(), discovery.getAgentInfos().get(0).getAgentHome());
		assertTrue(new Date().after(discovery.getAgentInfos().get(0).getTimeStarted()));
	}
}
