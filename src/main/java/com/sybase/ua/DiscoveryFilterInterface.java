package com.sybase.ua;

/**
 * <code>DiscoveryFilterInterface</code> is an interface that users can provide to filter 
 * discovered agents, services, and plug-ins.
 * 
 * @see com.sybase.ua.FastDiscoveryFilter
 */
public interface DiscoveryFilterInterface {
	
	/**
	 * Determine whether or not to accept the specified <code>AgentConnection</code> object.
	 * 
	 * @return <code>true</code> to indicate the specified <code>AgentConnection</code> object is
	 * 			accepted by the filter; <code>false</code> otherwise
	 */
	public  boolean acceptAgent(com.sybase.ua.AgentInfo agentInfo, com.sybase.ua.AgentConnection connection);
	
	/**
	 * Determine whether or not to accept the specified <code>pluginId</code> based
	 * on the criteria specified by the implementation.
	 * 
	 * @return <code>true</code> to indicate the specified <code>pluginId</code> is 
	 * 		   accepted by this filter; <code>false</code> otherwise
	 */
	public  boolean acceptAgentPlugin(String pluginName, String pluginId, String version, String mbeanName, AgentConnection connection);
	
	/**
	 * Determine whether or not to accept the specified <code>serviceId</code> based
	 * on the criteria specified by the implementation.
	 * 
	 * @return <code>true</code> to indicate the specified <code>serviceId</code> is 
	 * 		   accepted by this filter; <code>false</code> otherwise
	 */	
	public  boolean acceptAgentService(String serviceId, String mbeanName, AgentConnection connection);
}
