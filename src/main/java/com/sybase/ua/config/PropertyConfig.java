package com.sybase.ua.config;

import java.io.Serializable;

/**
 * A named, typed property, such as an appender's. Two properties are equal when their names are.
 */
public class PropertyConfig implements Serializable {
	static final long serialVersionUID = -4408541830911478320L;

	private String name;
	private String value;
	private String type;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public boolean equals(Object o) {
		return (o instanceof PropertyConfig) && (name == null ? ((PropertyConfig) o).name == null : name.equals(((PropertyConfig) o).name));
	}

	public int hashCode() {
		return name == null ? 0 : name.hashCode();
	}
}
