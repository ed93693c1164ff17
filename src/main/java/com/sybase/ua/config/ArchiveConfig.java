package com.sybase.ua.config;

import java.io.Serializable;

/**
 * An external archive of a service or plugin.
 */
public class ArchiveConfig implements Serializable {
	static final long serialVersionUID = 2484716730156432417L;

	private String path;

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}
}
