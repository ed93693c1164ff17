package com.sybase.ua.config;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * This class represents the collection of all service configurations for a
 * given agent instance.
 */
public class AgentServicesConfig implements Serializable {
	static final long serialVersionUID = -2891501019460397526L;

	/**
	 * The list starts empty; getServices returns this list itself, so callers' changes alter the
	 * collection.
	 */
	private List<AgentServiceConfig> services = new ArrayList<AgentServiceConfig>();

	/**
	 * Add a new service config to the collection
	 * 
	 * @param service
	 */
	public void addService(AgentServiceConfig service) {
		services.add(service);
	}

	/**
	 * @return
	 */
	public List<AgentServiceConfig> getServices() {
		return services;
	}

	/**
	 * @param services
	 */
	public void setServices(List<AgentServiceConfig> services) {
		// The list is kept by reference, so later addService calls modify the caller's list.
		this.services = services;
	}
}
