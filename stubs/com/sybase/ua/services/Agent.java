/*
 * Stand-in for the Unified Agent: the server that loads the services and plugins of this
 * framework and serves them over JMX. The agent itself is not part of this library and is not
 * rebuilt here; this plain stand-in lets the library's agent-side code run. It holds an agent
 * home, builds the server and shared class loaders from it, and keeps its services as MBeans
 * named AgentService:name=<id> in a JMX MBeanServer of its own.
 */
package com.sybase.ua.services;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.net.InetAddress;
import java.util.Date;

import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.StandardMBean;

import com.sybase.ua.loader.ClassLoaderFactory;
import com.sybase.ua.service.AgentServiceException;
import com.sybase.ua.services.plugin.PluginRegisterService;
import com.sybase.ua.util.AgentClientUtil;

/**
 * The stand-in agent. {@link #start(File)} starts it in this JVM.
 */
public class Agent implements AgentMBean {

	/** What the stand-in plugin register service offers over JMX. */
	public interface PluginRegisterServiceManagement {
		boolean isStarted();

		void unregisterPlugin(String pluginMBeanName) throws Exception;
	}

	private static Agent instance;

	private final File agentHome;

	private final MBeanServer mbeanServer = MBeanServerFactory.newMBeanServer();

	private final Date timeStarted = new Date();

	private String version = "3.2.2";

	private ClassLoader serverClassLoader;

	private ClassLoader sharedClassLoader;

	protected Agent(File agentHome) {
		this.agentHome = agentHome;
	}

	/**
	 * Starts the agent in this JVM with the agent home, registering its own MBean and the
	 * plugin register service.
	 */
	public static synchronized Agent start(File agentHome) throws Exception {
		Agent agent = new Agent(agentHome);
		agent.registerService("Agent", new StandardMBean(agent, AgentMBean.class));
		agent.registerService("PluginRegisterService", new StandardMBean(new PluginRegisterService(agent.mbeanServer),
				PluginRegisterServiceManagement.class));
		instance = agent;
		return agent;
	}

	/**
	 * Stops the agent started in this JVM.
	 */
	public static synchronized void shutdown() {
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
	 * Registers a service MBean as <code>AgentService:name=&lt;id&gt;</code>.
	 */
	public void registerService(String id, Object mbean) throws Exception {
		mbeanServer.registerMBean(mbean, AgentClientUtil.getServiceObjectName(id));
	}

	public MBeanServer getMBeanServer() {
		return mbeanServer;
	}

	public synchronized ClassLoader getServerClassLoader() throws Exception {
		if (serverClassLoader == null) {
			serverClassLoader = ClassLoaderFactory.createServerClassLoader(getAgentHome(), getClass().getClassLoader());
		}
		return serverClassLoader;
	}

	public synchronized ClassLoader getSharedClassLoader() throws Exception {
		if (sharedClassLoader == null) {
			sharedClassLoader = ClassLoaderFactory.createSharedClassLoader(getAgentHome(),
					ClassLoaderFactory.createCommonClassLoader(getAgentHome(), getClass().getClassLoader()));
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

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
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
}
