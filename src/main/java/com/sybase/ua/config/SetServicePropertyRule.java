/*
 * Digester rule that adds the property and value attributes of each matched element to the
 * PropertiesConfig on top of the digester stack.
 */
package com.sybase.ua.config;

import org.apache.commons.digester.Rule;
import org.xml.sax.Attributes;

/**
 * Used to simply read a service property
 */
final class SetServicePropertyRule extends Rule {

	public SetServicePropertyRule() {}

	public void begin(String namespace, String name, Attributes attributes)
	throws Exception {
		// Requires a PropertiesConfig on top of the stack; any other object makes the cast throw.
		PropertiesConfig props = (PropertiesConfig) digester.peek();
		String attrValue = attributes.getValue("value");
		props.addProperty(attributes.getValue("property"), attrValue);
	}
}
