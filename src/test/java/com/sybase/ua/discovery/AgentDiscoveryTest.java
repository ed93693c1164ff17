package com.sybase.ua.discovery;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sybase.ua.AgentConnection;
import com.sybase.ua.AgentDiscovery;
import com.sybase.ua.AgentInfo;
import com.sybase.ua.AgentInfoV3;
import com.sybase.ua.DiscoveryFilter;
import com.sybase.ua.FastDiscoveryFilter;
import com.sybase.ua.PluginInfo;
import com.sybase.ua.services.Agent;

/** UDP discovery of stand-in agents; the tests use the fixed UDP port 4446 one after another. */
class AgentDiscoveryTest {

	@TempDir
	File home;

	final List<Agent> agents = new ArrayList<Agent>();

	static int freePort() throws Exception {
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	Agent startAgent(String name, String version) throws Exception {
		Agent agent = Agent.start(new File(home, name));
		agent.setVersion(version);
		agent.startJmx(freePort());
		agents.add(agent);
		return agent;
	}

	@AfterEach
	void stopAgents() {
		for (Agent agent : agents) {
			agent.stopJmx();
		}
		Agent.shutdown();
	}

	static List<String> ports(List<AgentInfo> infos) {
		List<String> ports = new ArrayList<String>();
		for (AgentInfo info : infos) {
			ports.add(info.getRMIPort());
		}
		Collections.sort(ports);
		return ports;
	}

	@Test
	void udpFindsEachRunningAgent() throws Exception {
		AgentDiscovery none = new AgentDiscovery("udp");
		none.discover();
		assertTrue(none.getAgentInfos().isEmpty());

		Agent one = startAgent("one", "3.2.2");
		Agent two = startAgent("two", "3.1.0");
		AgentDiscovery discovery = new AgentDiscovery("udp");
		discovery.discover();
		List<AgentInfo> infos = discovery.getAgentInfos();
		List<String> expected = new ArrayList<String>();
		expected.add(String.valueOf(one.getPort()));
		expected.add(String.valueOf(two.getPort()));
		Collections.sort(expected);
		assertEquals(expected, ports(infos));
		for (AgentInfo info : infos) {
			Agent agent = info.getRMIPort().equals(String.valueOf(one.getPort())) ? one : two;
			assertEquals(agent.getVersion(), info.getVersion());
			assertEquals(agent.getAgentHome(), info.getAgentHome());
			assertEquals(agent.getHost(), info.getHost());
			assertEquals("1", info.getBuildNumber());
			assertEquals(agent.getOSName(), info.getOSName());
			assertEquals(agent.getOSArchitecture(), info.getOSArchitecture());
			assertEquals(agent.getTimeStarted(), info.getTimeStarted());
			assertFalse(info.isSecurityAgent());
			assertTrue(((AgentInfoV3) info).getInetAddress().isLoopbackAddress());
		}

		List<AgentConnection> connections = discovery.getAgentConnections();
		assertEquals(2, connections.size());
		for (AgentConnection c : connections) {
			assertFalse(c.isConnected());
			c.connect();
			assertEquals("demo", c.getAgentPluginIds().get(0));
			c.disconnect();
		}
	}

	@Test
	void udpFastFilterFetchesFullAgentInfo() throws Exception {
		// with no agent the fetching thread ends at once; concurrent runs show whether discover() misses its end
		ExecutorService pool = Executors.newFixedThreadPool(20);
		List<Future<List<AgentInfo>>> runs = new ArrayList<Future<List<AgentInfo>>>();
		for (int i = 0; i < 20; i++) {
			runs.add(pool.submit(() -> {
				AgentDiscovery none = new AgentDiscovery("udp");
				none.discover(new FastDiscoveryFilter());
				return none.getAgentInfos();
			}));
		}
		for (Future<List<AgentInfo>> run : runs) {
			assertTrue(run.get(30, TimeUnit.SECONDS).isEmpty());
		}
		pool.shutdownNow();

		startAgent("one", "3.2.2");
		Agent secure = startAgent("two", "3.2.2");
		secure.getMBeanServer().unregisterMBean(new javax.management.ObjectName("AgentPlugin:name=demo_1.0_1"));
		AgentDiscovery discovery = new AgentDiscovery("udp");
		discovery.discover(new FastDiscoveryFilter() {
			private static final long serialVersionUID = 1L;

			@Override
			public boolean acceptAgentPlugin(PluginInfo plugin) {
				return plugin.getId().equals("demo");
			}
		});
		assertEquals(1, discovery.getAgentInfos().size());
		assertEquals(5, discovery.getAgentInfos().get(0).getServiceInfos().size());
		assertEquals(String.valueOf(agents.get(0).getPort()), discovery.getAgentInfos().get(0).getRMIPort());
	}

	@Test
	void udpLiveFilterReadsAgentsMBeans() throws Exception {
		startAgent("one", "3.2.2");
		startAgent("two", "3.2.2");
		final int wanted = agents.get(1).getPort();
		AgentDiscovery discovery = new AgentDiscovery("udp");
		discovery.discover(new DiscoveryFilter() {
			private static final long serialVersionUID = 1L;

			@Override
			public boolean acceptAgentService(String serviceId, String mbeanName, AgentConnection connection) {
				try {
					return serviceId.equals("RMIService") && connection.getAgentServiceProperty(serviceId, "port").equals(wanted);
				} catch (Exception e) {
					return false;
				}
			}
		});
		assertEquals(Collections.singletonList(String.valueOf(wanted)), ports(discovery.getAgentInfos()));
	}
}
