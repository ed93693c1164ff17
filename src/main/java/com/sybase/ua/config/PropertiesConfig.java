package com.sybase.ua.config;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The properties of a service or plugin, in the order they were added.
 * Values are Strings or char arrays.
 */
public class PropertiesConfig implements Serializable {
	static final long serialVersionUID = 6271804532198456921L;

	private final Map<String, Object> properties = new LinkedHashMap<String, Object>();

	/**
	 * Adds or replaces a property.
	 *
	 * @param name	The name of the property
	 * @param value	The value of the property
	 */
	public void addProperty(String name, String value) {
		properties.put(name, value);
	}

	/**
	 * @return the live map of the properties.
	 */
	public Map<String, Object> getProperties() {
		return properties;
	}

	public String toString() {
		return properties.toString();
	}
}
