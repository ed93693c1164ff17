/*
 * Digester rule that adds each matched element's property and value attributes to the
 * PropertiesConfig on top of the stack.
 */
package com.sybase.ua.config;

import org.apache.commons.digester.Rule;
import org.xml.sax.Attributes;

/**
 * Used to simply read a property
 */
final class SetPropertyRule extends Rule {

	public SetPropertyRule() {}

	public void begin(String namespace, String name, Attributes attributes)
	throws Exception {
		PropertiesConfig props = (PropertiesConfig) digester.peek();
		// An absent attribute arrives as null and is passed on unchanged.
		props.addProperty(attributes.getValue("property"), //$NON-NLS-1$
				attributes.getValue("value")); //$NON-NLS-1$
	}
}
