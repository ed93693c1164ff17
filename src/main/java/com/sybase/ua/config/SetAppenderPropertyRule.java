package com.sybase.ua.config;

import org.apache.commons.digester.Rule;
import org.xml.sax.Attributes;

/**
 * Used to simply read a appender property
 */
final class SetAppenderPropertyRule extends Rule {

	public SetAppenderPropertyRule() {}

	public void begin(String namespace, String name, Attributes attributes)
	throws Exception {
		AppenderConfig appender = (AppenderConfig) digester.peek();
		String prop = attributes.getValue("property"); //$NON-NLS-1$
		String value = attributes.getValue("value"); //$NON-NLS-1$
		
		//	Only valid property names with a value are added.
		String type = attributes.getValue("type");
		// A blank name or a missing value skips the property, but an empty value is still kept.
		if (prop == null || prop.trim().equals("") || value == null) {
			return;
		}
		prop = prop.trim();
		// Name, value and type are trimmed, e.g. " a " becomes "a".
		value = value.trim();
		if (type == null) {
			//	No type given: the default type is used.
			appender.addProperty(prop,value);
		} else {
			//	Type can be "java.lang.Integer" or whatever.
			appender.addProperty(prop,value,type.trim());
		}
	}
}
