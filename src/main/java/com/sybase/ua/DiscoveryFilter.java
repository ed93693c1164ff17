package com.sybase.ua;

import java.io.Serializable;

/**
 * <code>DiscoveryFilter</code> is a class that implements the DiscoveryFilterInterface.
 * 
 * @Deprecated New users should not use <code>DiscoveryFilter</code> but instead
 * should use FastDiscoveryFilter.
 * 
 * @see com.sybase.ua.FastDiscoveryFilter
 */
@Deprecated
public class DiscoveryFilter implements DiscoveryFilterInterface, Serializable {

	/**
	 * A fixed serialVersionUID keeps serialized filters compatible.
	 */
	static final long serialVersionUID = 6368172345168261805L;
	
	/**
	 * Determine whether or not to accept the specified <code>AgentInfo</code> object.
	 * 
	 * @return <code>true</code> to indicate the specified <code>AgentConnection</code> object is
	 * 			accepted by the filter; <code>false</code> otherwise
	 * 			
	 * @Deprecated Do not use the method anymore.
	 * 
	 * @see DiscoveryFilterInterface#acceptAgent
	 */
	@Override
	@Deprecated
	public  boolean acceptAgent(com.sybase.ua.AgentInfo agentInfo, com.sybase.ua.AgentConnection connection) {
		// Accept all
		return true;
	}
	
	/**
	 * Determine whether or not to accept the specified <code>pluginName</code> in
	 * <code>pluginId</code>, <code>version</code> based on the criteria specified by the implementation.
	 * 
	 * @return <code>true</code> to indicate the specified <code>pluginId|version</code> is 
	 * 		   accepted by this filter; <code>false</code> otherwise
	 * 
	 * @Deprecated Do not use the method anymore.
	 * 
	 * @see DiscoveryFilterInterface#acceptAgentPlugin
	 */
	@Override
	@Deprecated
	public  boolean acceptAgentPlugin(String pluginName, String pluginId, String version, String mbeanName, AgentConnection connection) {
	    // Accepts every plugin regardless of its arguments. Subclasses override this method to
	    // filter.
	    return true;
	}
	
	/**
	 * Determine whether or not to accept the specified <code>serviceId</code> based
	 * on the criteria specified by the implementation.
	 * 
	 * @return <code>true</code> to indicate the specified <code>serviceId</code> is 
	 * 		   accepted by this filter; <code>false</code> otherwise
	 * 			
	 * @Deprecated Do not use the method anymore.
	 * 
	 * @see DiscoveryFilterInterface#acceptAgentService
	 */
	@Override
	@Deprecated
	public  boolean acceptAgentService(String serviceId, String mbeanName, AgentConnection connection) {
	    // Accepts every service regardless of its arguments. Subclasses override this method to
	    // filter.
	    return true;
	}
}
