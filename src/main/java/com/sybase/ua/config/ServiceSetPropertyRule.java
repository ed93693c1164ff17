/*
 * Digester rule that copies each matched element's property and value attributes into the
 * AgentServiceConfig on top of the digester stack.
 */
package com.sybase.ua.config;

import org.apache.commons.digester.Rule;
import org.xml.sax.Attributes;

/**
 * Used to simply read/set a service property
 */
final class ServiceSetPropertyRule extends Rule {

	public ServiceSetPropertyRule() {}

	public void begin(String namespace, String name, Attributes attributes) throws Exception {
		// The top of the stack must be an AgentServiceConfig or the cast throws.
		AgentServiceConfig service = (AgentServiceConfig) digester.peek();
		service.addProperty(attributes.getValue("property"), //$NON-NLS-1$
				attributes.getValue("value")); //$NON-NLS-1$
	}
}
