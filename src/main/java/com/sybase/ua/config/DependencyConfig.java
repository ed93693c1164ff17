/*
 * Holds one dependency entry (type, id, version, optional directory and auto-unregister settings)
 * through plain getters and setters. AgentServiceConfigWriter writes type, id, version and both
 * auto-unregister values as attributes of a dependency element, but not the directory.
 */
package com.sybase.ua.config;

import java.io.Serializable;

/**
 * Represents a plug-in or service dependency
 */
public class DependencyConfig implements Serializable {
	static final long serialVersionUID = -9159553334004890028L;

	public static final String TYPE_SERVICE = "service";
	public static final String TYPE_PLUGIN  = "plugin";
	
	private String type;
	private String id;
	private String version;
	private boolean autoUnregisterWhenNotReferenced = false;
	/**
	 * Starts at 30 and is always written out by AgentServiceConfigWriter, even when
	 * auto-unregister is false.
	 */
	private int autoUnregisterGracePeriod = 30;
	private String directory;
	
	public int getAutoUnregisterGracePeriod() {
		return autoUnregisterGracePeriod;
	}
	
	public String getDirectory() {
		return directory;
	}

	public String getId() {
		return id;
	}

	public String getType() {
		return type;
	}
	
	public String getVersion() {
		return version;
	}
	
	public boolean isAutoUnregisterWhenNotReferenced() {
		return autoUnregisterWhenNotReferenced;
	}
	
	public void setAutoUnregisterGracePeriod(int autoUnregisterGracePeriod) {
		this.autoUnregisterGracePeriod = autoUnregisterGracePeriod;
	}
	
	public void setAutoUnregisterWhenNotReferenced(boolean autoUnregisterWhenNotReferenced) {
		this.autoUnregisterWhenNotReferenced = autoUnregisterWhenNotReferenced;
	}
	
	public void setDirectory(String directory) {
		this.directory = directory;
	}
	
	public void setId(String id) {
		this.id = id;
	}
	
	public void setType(String type) {
		this.type = type;
	}
	
	public void setVersion(String version) {
		this.version = version;
	}

	/**
	 * @return "id_version_directory" used as a key.
	 */
	public String toString() {
		// Builds the key from id and version, adding directory only when set: id "x", version
		// "1.0" gives "x_1.0", or "x_1.0_lib" with directory "lib"; a null id becomes "null".
		String s = getId() + "_" + getVersion();
		if (directory != null) {
			s += "_" + directory;
		}
		return s;
	}
}
