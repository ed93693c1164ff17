package com.sybase.ua;

import java.io.Serializable;

/**
 * Adds overloads that take info objects. These, and the inherited methods, all accept everything
 * until overridden.
 */
public class FastDiscoveryFilter extends DiscoveryFilter implements Serializable {

	static final long serialVersionUID = 4658138432191663923L;
		
	
	/**
	 * Do not filter as this is the base class.
	 */
	public  boolean acceptAgent(com.sybase.ua.AgentInfo agentInfo) {
		return true;
	}
	
	/**
	 * Do not filter as this is the base class.  
	 */
	public  boolean acceptAgentPlugin(com.sybase.ua.PluginInfo pInfo) {
		return true;
	}

	/**
	 * Do not filter as this is the base class.
	 */
	public  boolean acceptAgentService(com.sybase.ua.ServiceInfo sInfo) {
		return true;
	}
}
