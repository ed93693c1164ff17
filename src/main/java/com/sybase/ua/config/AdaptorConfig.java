package com.sybase.ua.config;

import java.io.Serializable;
import java.util.Properties;

/**
 * The protocol adaptor of a service, with its properties.
 */
public class AdaptorConfig implements Serializable {
	static final long serialVersionUID = -1933360870347762518L;

	private String id;
	private String classname;
	private final Properties properties = new Properties();

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getClassname() {
		return classname;
	}

	public void setClassname(String classname) {
		this.classname = classname;
	}

	public Properties getProperties() {
		return properties;
	}

	/**
	 * Adds or replaces a property; a null value is kept as an empty one.
	 *
	 * @param name	The name of the property
	 * @param value	The value of the property, may be null
	 */
	public void addProperty(String name, String value) {
		properties.setProperty(name, value == null ? "" : value);
	}
}
