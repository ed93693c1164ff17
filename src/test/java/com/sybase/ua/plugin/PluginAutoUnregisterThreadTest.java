package com.sybase.ua.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.management.StandardMBean;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sybase.ua.services.Agent;

class PluginAutoUnregisterThreadTest {

	static final String NAME = "AgentPlugin:name=auto_1.0_1";

	MBeanServer server;

	final List<PluginAutoUnregisterThread> threads = new CopyOnWriteArrayList<PluginAutoUnregisterThread>();

	int referenceCount;

	@BeforeEach
	void startAgent(@TempDir File home) throws Exception {
		server = Agent.start(home).getMBeanServer();
		server.registerMBean(new StandardMBean((Runnable) () -> { }, Runnable.class), new ObjectName(NAME));
	}

	@AfterEach
	void stopAgent() {
		Agent.shutdown();
	}

	/** A plugin as the agent hands it in, with only what the thread calls. */
	AgentPluginMBean plugin() {
		return (AgentPluginMBean) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { AgentPluginMBean.class },
				(proxy, method, args) -> {
					switch (method.getName()) {
					case "getAutoUnregisterThreadList": return threads;
					case "addAutoUnregisterThread": return threads.add((PluginAutoUnregisterThread) args[0]);
					case "removeAutoUnregisterThread": return threads.remove(args[0]);
					case "getReferenceCount": return referenceCount;
					case "getMBeanName": return NAME;
					case "toString": return "demo";
					default: return null;
					}
				});
	}

	@Test
	void unreferencedPluginIsUnregistered() throws Exception {
		PluginAutoUnregisterThread thread = new PluginAutoUnregisterThread(plugin(), 0);
		thread.start();
		thread.join(10000);
		assertFalse(server.isRegistered(new ObjectName(NAME)));
		assertTrue(threads.isEmpty());
	}

	@Test
	void referencedPluginStays() throws Exception {
		referenceCount = 1;
		PluginAutoUnregisterThread thread = new PluginAutoUnregisterThread(plugin(), 0);
		thread.start();
		thread.join(10000);
		assertTrue(server.isRegistered(new ObjectName(NAME)));
	}

	@Test
	void newThreadReplacesWaitingOneAndInterruptCancels() throws Exception {
		AgentPluginMBean plugin = plugin();
		PluginAutoUnregisterThread first = new PluginAutoUnregisterThread(plugin, 1);
		first.start();
		while (threads.isEmpty()) {
			Thread.sleep(10);
		}
		PluginAutoUnregisterThread second = new PluginAutoUnregisterThread(plugin, 1);
		second.start();
		first.join(10000);
		assertFalse(first.isAlive());
		assertTrue(server.isRegistered(new ObjectName(NAME)));
		while (!threads.contains(second)) {
			Thread.sleep(10);
		}
		second.interrupt();
		second.join(10000);
		assertTrue(server.isRegistered(new ObjectName(NAME)));
		assertEquals(0, threads.size());
	}
}
