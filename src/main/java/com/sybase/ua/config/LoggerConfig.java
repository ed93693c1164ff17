package com.sybase.ua.config;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A log4j logger of a service or plugin, with its appenders.
 */
public class LoggerConfig implements Serializable {
	static final long serialVersionUID = 3866164617450921374L;

	private String name;
	private String level;
	private boolean additivity = true;
	private final List<AppenderConfig> appenders = new ArrayList<AppenderConfig>(1);

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public boolean isAdditivity() {
		return additivity;
	}

	public void setAdditivity(boolean additivity) {
		this.additivity = additivity;
	}

	public List<AppenderConfig> getAppenders() {
		return appenders;
	}

	/**
	 * @param appender an appender of this logger.
	 */
	public void addAppender(AppenderConfig appender) {
		appenders.add(appender);
	}

	public String toString() {
		return "name=" + name + ", level=" + level + ", additivity=" + additivity + ", appenders=" + appenders;
	}
}
