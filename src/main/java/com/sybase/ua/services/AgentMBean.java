package com.sybase.ua.services;

import java.util.Date;

/**
 * The management interface of the Unified Agent itself.
 */
public interface AgentMBean {

	String getVersion();

	String getBuildNumber();

	String getHost();

	String getAgentHome();

	Date getTimeStarted();

	String getOSName();

	String getOSVersion();

	String getOSArchitecture();
}
