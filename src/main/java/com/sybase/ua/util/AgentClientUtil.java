package com.sybase.ua.util;

import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;

/**
 * Names of the agent's services and plugins as JMX MBeans.
 */
public class AgentClientUtil {

	/**
	 * @return <code>AgentService:name=&lt;serviceId&gt;</code>
	 */
	public static String getServiceMBeanName(String serviceId) {
		return "AgentService:name=" + serviceId;
	}

	/**
	 * @return <code>AgentPlugin:name=&lt;id&gt;_&lt;version&gt;_&lt;instance&gt;</code>
	 */
	public static String getPluginMBeanName(String pluginId, String pluginVersion, int instance) {
		return "AgentPlugin:name=" + pluginId + "_" + pluginVersion + "_" + instance;
	}

	public static ObjectName getServiceObjectName(String serviceId) throws MalformedObjectNameException {
		return new ObjectName(getServiceMBeanName(serviceId));
	}

	public static ObjectName getPluginObjectName(String pluginId, String pluginVersion, int instance)
			throws MalformedObjectNameException {
		return new ObjectName(getPluginMBeanName(pluginId, pluginVersion, instance));
	}
}
