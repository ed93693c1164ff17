package com.sybase.ua.config;

import org.apache.commons.digester.Rule;
import org.xml.sax.Attributes;

/**
 * Used to simply read/set a service property for the <?service-config version="1.5.0"?>
 */
final class ServiceSetPropertyRule_1_5_0 extends Rule {

	public ServiceSetPropertyRule_1_5_0() {}

	public void begin(String namespace, String name, Attributes attributes)
	throws Exception {
		// The top of the Digester stack must be an AgentServiceConfig; the value is passed
		// untrimmed and may be null.
		AgentServiceConfig service = (AgentServiceConfig) digester.peek();
		
		String attrValue = attributes.getValue("value");
		service.addProperty(attributes.getValue("property"), attrValue);
	}
}
