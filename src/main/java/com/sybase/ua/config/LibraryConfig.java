package com.sybase.ua.config;

import java.io.Serializable;

/**
 * Represents a runtime library required by the agent service i.e. a supporting
 * jar file
 */
public class LibraryConfig implements Serializable {
	static final long serialVersionUID = 1955277054736959152L;

	/**
	 * Stored exactly as read from the configuration; no path resolution happens here.
	 */
	private String jar;

	/**
	 * @return
	 */
	public String getJar() {
		return jar;
	}

	/**
	 * @param jar
	 */
	public void setJar(String jar) {
		this.jar = jar;
	}
}
