/*
 * Stand-in for the Unified Agent's plugin register service (part of the agent, not of this
 * library): only what the library calls, unregistering a plugin's MBean.
 */
package com.sybase.ua.services.plugin;

import javax.management.MBeanServer;
import javax.management.ObjectName;

import com.sybase.ua.services.Agent;

/**
 * The stand-in plugin register service, registered as <code>AgentService:name=PluginRegisterService</code>.
 */
public class PluginRegisterService implements Agent.PluginRegisterServiceManagement {

	private final MBeanServer mbeanServer;

	public PluginRegisterService(MBeanServer mbeanServer) {
		this.mbeanServer = mbeanServer;
	}

	public boolean isStarted() {
		return true;
	}

	public String getId() {
		return "PluginRegisterService";
	}

	public String getName() {
		return "PluginRegisterService";
	}

	public void unregisterPlugin(String pluginMBeanName) throws Exception {
		mbeanServer.unregisterMBean(new ObjectName(pluginMBeanName));
	}
}
