package com.sybase.ua.discovery;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sybase.ua.AgentConnection;
import com.sybase.ua.AgentDiscovery;
import com.sybase.ua.AgentInfo;
import com.sybase.ua.services.Agent;
import com.sybase.ua.services.jini.LookupService;

/** Jini discovery against the stand-in lookup service, started in this JVM on a free port. */
class JiniDiscoveryTest {

	LookupService lookup;

	int port;

	final List<Agent> agents = new ArrayList<Agent>();

	static int freePort() throws Exception {
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	@BeforeEach
	void startLookupService() throws Exception {
		port = freePort();
		lookup = LookupService.start(port);
	}

	@AfterEach
	void stopLookupService() throws Exception {
		lookup.stop();
		for (Agent agent : agents) {
			agent.stopJmx();
		}
		Agent.shutdown();
	}

	@Test
	void findsRegisteredAgents(@TempDir File dir) throws Exception {
		AgentDiscovery empty = new AgentDiscovery("jini", "localhost", String.valueOf(port));
		empty.discover();
		assertTrue(empty.getAgentInfos().isEmpty());

		List<String> expected = new ArrayList<String>();
		for (String name : new String[] { "one", "two" }) {
			Agent agent = Agent.start(new File(dir, name));
			agent.startJmx(freePort());
			agent.registerWithJini("localhost:" + port);
			agents.add(agent);
			expected.add(agent.getAgentHome() + ":" + agent.getPort() + ":[demo]");
		}
		AgentDiscovery discovery = new AgentDiscovery("jini", "localhost", String.valueOf(port));
		discovery.discover();
		List<String> found = new ArrayList<String>();
		for (AgentInfo info : discovery.getAgentInfos()) {
			found.add(info.getAgentHome() + ":" + info.getRMIPort() + ":[" + info.getPluginInfos().get(0).getId() + "]");
		}
		Collections.sort(found);
		Collections.sort(expected);
		assertEquals(expected, found);

		AgentConnection connection = discovery.getAgentConnections().get(0);
		connection.connect();
		assertTrue(connection.getAgentServiceIds().contains("RMIService"));
		connection.disconnect();
	}
}
