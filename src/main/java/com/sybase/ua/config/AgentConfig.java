package com.sybase.ua.config;

import com.sybase.ua.migration.Migratable;

import java.io.Serializable;

/**
 * Aggregates agent config data values.
 *
 */
public class AgentConfig implements Serializable, Migratable {
	/**
	 * Fixed serial version; changing it breaks deserialization of stored AgentConfig objects.
	 */
	static final long serialVersionUID = -8100423218282460188L;

	/**
	 * Version of this class's serialized information
	 */
	public static final String CLASS_VERSION = "2.0.0";

	/**
	 * Current XML schema version required by this class. Other versions of this
	 * file will require appropriate migration.
	 */
	public static final String DEFAULT_XML_VERSION = "1.0.0";

	/**
	 * Null until setAgentServices is called. AgentConfigRuleSet never calls it.
	 */
	private AgentServicesConfig agentServices;
	/**
	 * Stays at 1.0.0 when the file has no version attribute.
	 */
	private String xmlVersion = DEFAULT_XML_VERSION;

	/**
	 * Default constructor
	 */
	public AgentConfig() {
		super();
	}

	/**
	 * @return an aggregated list of AgentServiceConfig objects comprising the
	 *         configured agent services
	 */
	public AgentServicesConfig getAgentServices() {
		return this.agentServices;
	}

	/**
	 * @see com.sybase.ua.migration.Migratable#getMigratableComponentVersion()
	 */
	@Override
	public String getMigratableComponentVersion() {
		// Class constant, independent of the file. The resource version below is the file's own.
		return AgentConfig.CLASS_VERSION;
	}

	/**
	 * @see com.sybase.ua.migration.Migratable#getMigratableResourceVersion()
	 */
	@Override
	public String getMigratableResourceVersion() {
		return getXmlVersion();
	}

	/**
	 * Returns the config file's XML schema version.
	 * 
	 * @return XML schema version
	 */
	public String getXmlVersion() {
		return xmlVersion;
	}

	/**
	 * @param agentServices the agent services configuration aggregate to use
	 */
	public void setAgentServices(final AgentServicesConfig agentServices) {
		this.agentServices = agentServices;
	}
	
	/**
	 * @param versionAfterMigration Version after performing migration
	 * @see com.sybase.ua.migration.Migratable#
	 *      setMigratableResourceVersionAfterMigration(java.lang.String)
	 */
	@Override
	public void setMigratableResourceVersionAfterMigration(
			String versionAfterMigration) {
		// The migrated version replaces the file version, so AgentConfigWriter writes it back as
		// the root version attribute.
		setXmlVersion(versionAfterMigration);
	}

	/**
	 * Sets the config file's XML schema version.
	 * 
	 * @param xmlVersion
	 *            version associated with config file's XML schema
	 */
	public void setXmlVersion(String xmlVersion) {
		this.xmlVersion = xmlVersion;
	}

}
