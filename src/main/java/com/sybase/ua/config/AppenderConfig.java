package com.sybase.ua.config;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds one appender's class name and its ordered list of typed properties, as read by
 * SetAppenderPropertyRule.
 */
public class AppenderConfig implements Serializable {
	static final long serialVersionUID = -26808382172492522L;
	
	public static final String DEFAULT_TYPE = "java.lang.String";

	private String classname;
	private List<PropertyConfig> properties = new ArrayList<PropertyConfig>(1);

	/**
	 * Add a property to this appender with a default type of java.lang.String.
	 * 
	 * @param name			The name of the property
	 * @param value			The value of the property
	 */
	public void addProperty(String name, String value) {
		addProperty(name, value, DEFAULT_TYPE);
	}

	/**
	 * Add a new property to the appender.
	 * 
	 * @param name			The name of the property.
	 * @param value			The value of the property.
	 * @param type			The type of the property.
	 */
	public void addProperty(String name, String value, String type) {
		PropertyConfig prop = new PropertyConfig();
		prop.setName(name);
		prop.setValue(value);
		prop.setType(type);
		// A property equal to one already held is not added again, so the list keeps
		// first-insertion order.
		if (!properties.contains(prop)) {
			properties.add(prop);
		}
	}

	/**
	 * @return
	 */
	public String getClassname() {
		return classname;
	}

	/**
	 * @return
	 */
	public List<PropertyConfig> getProperties() {
		return properties;
	}

	/**
	 * @param classname
	 */
	public void setClassname(String classname) {
		this.classname = classname;
	}

	/**
	 * @param properties
	 */
	public void setProperties(List<PropertyConfig> properties) {
		this.properties = properties;
	}
	
	/*
	 * (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		// Example output: "classname=X, a=1, b=2", with one pair per property in list order.
		String s = "classname=" + getClassname();			 //$NON-NLS-1$
		for (PropertyConfig prop : properties) {
			s += ", " + prop.getName() + "=" + prop.getValue();			                       //$NON-NLS-1$ //$NON-NLS-2$
		}
		return s;
	}

}
