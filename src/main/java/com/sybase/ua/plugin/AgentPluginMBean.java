package com.sybase.ua.plugin;

import com.sybase.ua.PluginInfo;
import com.sybase.ua.Status;
import com.sybase.ua.config.AgentPluginConfig;
import com.sybase.ua.config.DependencyConfig;
import com.sybase.ua.config.LoggerConfig;
import com.sybase.ua.loader.PluginClassLoader;
import com.sybase.ua.security.ac.ARL;
import com.sybase.ua.security.annotation.Access;
import com.sybase.ua.security.annotation.AccessType;
import com.sybase.ua.security.annotation.Security;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;

/**
 * Interface for all agent plugins. It shall be implemented by all the custom
 * plugins.
 * <p>
 * 
 * The following types of plugin MBeans are supported: (1) Dynamic MBean: must
 * implement {@link AgentPluginMBean}; (2) Model MBean: can omit {@link AgentPluginMBean}
 * if it needs not be dynamically registered or unregistered; (3) Standard MBean:
 * Must implement {@link AgentPluginMBean} with specific MBean name format,
 * i.e. [interfaceName]MBean.
 *
 */
public interface AgentPluginMBean {

	/**
	 * Plugins must be directly under the plugins base directory.
	 */
	public static final String PLUGINS_BASE_DIR = "plugins";

	/**
	 * The public Id of the plugin configuration DTD.
	 */
	public static final String PLUGIN_DTD_PUBLIC_ID = "-//simon.sybase.com//DTD Unified Agent Plugin Configuration 1.0//EN";

	/**
	 * The plugin configuration file name.
	 */
	public static final String PLUGIN_CONFIG_XML = "agent-plugin.xml";

	/**
	 * The plugin configuration DTD file name.
	 */
	public static final String PLUGIN_CONFIG_DTD = "agent-plugin.dtd";

	/**
	 * Plugin MBean domain name.
	 */
	public final static String DOMAIN = "AgentPlugin";

	/**
	 * Default plugin log file name.
	 */
	public final static String DEFAULT_PLUGIN_LOG_FILE = "plugin.log";

	/**
	 * Default ARL configuration file name.
	 */
	public final static String DEFAULT_ARL_CONFIG = "arl.xml";

	/**
	 * Standard MBean.
	 */
	public final static String TYPE_STANDARD_MBEAN = "Standard MBean";

	/**
	 * Model MBean.
	 */
	public final static String TYPE_MODEL_MBEAN = "Model MBean";

	/**
	 * Load plugin operation.
	 */
	public final static String METHOD_LOAD = "loadPlugin";

	/**
	 * Reload plugin operation.
	 */
	public final static String METHOD_RELOAD = "reload";

	/**
	 * Unload plugin operation.
	 */
	public final static String METHOD_UNLOAD = "unload";

	/**
	 * Loaded attribute.
	 */
	public final static String PROPERTY_LOADED = "loaded";

	/**
	 * The root XML element of the plugin configuration file ({@link #PLUGIN_CONFIG_XML}).
	 */
	public static final String XML_ELEMENT_ROOT = "agent-plugin";

	/**
	 * Name attribute of {@link #XML_ELEMENT_ROOT}.
	 */
	public static final String XML_ROOT_ATTRIBUTE_NAME = "name";

	/**
	 * Version attribute of {@link #XML_ELEMENT_ROOT}.
	 */
	public static final String XML_ROOT_ATTRIBUTE_VERSION = "version";

	/**
	 * Id attribute of {@link #XML_ELEMENT_ROOT}.
	 */
	public static final String XML_ROOT_ATTRIBUTE_ID = "id";

	/**
	 * Class attribute of {@link #XML_ELEMENT_ROOT}.
	 */
	public static final String XML_ROOT_ATTRIBUTE_CLASS = "class";

	/**
	 * Provider name attribute of {@link #XML_ELEMENT_ROOT}.
	 */
	public static final String XML_ROOT_ATTRIBUTE_PROVIDER_NAME = "provider-name";

	/**
	 * Register on startup attribute of {@link #XML_ELEMENT_ROOT}.
	 */
	public static final String XML_ROOT_ATTRIBUTE_REGISTER_ON_STARTUP = "register-on-startup";

	/**
	 * Enabled attribute of {@link #XML_ELEMENT_ROOT}.
	 */
	public static final String XML_ROOT_ATTRIBUTE_ENABLED = "enabled";

	/**
	 * MbeanType attribute of {@link #XML_ELEMENT_ROOT}.
	 */
	public static final String XML_ROOT_ATTRIBUTE_MBEAN_TYPE = "mbean-type";

	/**
	 * MbeanDescriptor attribute of {@link #XML_ELEMENT_ROOT}.
	 */
	public static final String XML_ROOT_ATTRIBUTE_MBEAN_DESCRIPTOR = "mbean-descriptor";

	/**
	 * ARL configuration attribute of {@link #XML_ELEMENT_ROOT}.
	 */
	public static final String XML_ROOT_ATTRIBUTE_ARL_CONFIG = "arl-config";

	/**
	 * Auto-register attribute of {@link #XML_ELEMENT_ROOT}.
	 */
	public static final String XML_ROOT_ATTRIBUTE_AUTO_REGISTER = "auto-register";

	/**
	 * Offline attribute of {@link #XML_ELEMENT_ROOT}.
	 */
	public static final String XML_ROOT_ATTRIBUTE_OFFLINE = "offline";
	
	/**
	 * Auto-unregister attribute of {@link #XML_ELEMENT_ROOT}.
	 */
	public static final String XML_ROOT_ATTRIBUTE_AUTO_UNREGISTER = "auto-unregister";

	/**
	 * Grace period (minutes) attribute of {@link #XML_ROOT_ATTRIBUTE_AUTO_UNREGISTER}.
	 * This attribute is valid only when {@link #XML_ROOT_ATTRIBUTE_AUTO_UNREGISTER} is enabled.
	 */
	public static final String XML_ROOT_ATTRIBUTE_AUTO_UNREGISTER_GRACE_PERIOD = "auto-unregister-grace-period";

	/**
	 * The dependencies XML element of {@link #XML_ELEMENT_ROOT}.
	 */
	public static final String XML_ELEMENT_DEPENDENCIES = "dependencies";

	/**
	 * The dependency XML element of {@link #XML_ELEMENT_DEPENDENCIES}.
	 */
	public static final String XML_ELEMENT_DEPENDENCY = "dependency";

	/**
	 * Static/dynamic attribute of {@link #XML_ELEMENT_DEPENDENCY}.
	 */
	public static final String XML_ELEMENT_DEPENDENCY_ATTRIBUTE_TYPE = "type";

	/**
	 * Dependent plugin Id attribute of {@link #XML_ELEMENT_DEPENDENCY}.
	 */
	public static final String XML_ELEMENT_DEPENDENCY_ATTRIBUTE_ID = "id";

	/**
	 * Dependent plugin version attribute of {@link #XML_ELEMENT_DEPENDENCY}.
	 */
	public static final String XML_ELEMENT_DEPENDENCY_ATTRIBUTE_VERSION = "version";

	/**
	 * Dependent plugin directory attribute of {@link #XML_ELEMENT_DEPENDENCY}.
	 */
	public static final String XML_ELEMENT_DEPENDENCY_ATTRIBUTE_DIRECTORY = "directory";

	/**
	 * The properties XML element of {@link #XML_ELEMENT_ROOT}.
	 */
	public static final String XML_ELEMENT_PROPERTIES = "properties";

	/**
	 * The property XML element of {@link #XML_ELEMENT_PROPERTIES}.
	 */
	public static final String XML_ELEMENT_SET_PROPERTY = "set-property";

	/**
	 * Property name attribute of {@link #XML_ELEMENT_SET_PROPERTY}.
	 */
	public static final String XML_SET_PROPERTY_ATTRIBUTE_PROPERTY = "property";

	/**
	 * Property value attribute of {@link #XML_ELEMENT_SET_PROPERTY}.
	 */
	public static final String XML_SET_PROPERTY_ATTRIBUTE_VALUE = "value";

	/**
	 * The archives XML element of {@link #XML_ELEMENT_ROOT}.
	 */
	public static final String XML_ELEMENT_ARCHIVES = "archives";

	/**
	 * The archive XML element of {@link #XML_ELEMENT_ARCHIVES}.
	 */
	public static final String XML_ELEMENT_ARCHIVE = "archive";

	/**
	 * Archive path/URL attribute of {@link #XML_ELEMENT_ARCHIVE}.
	 */
	public static final String XML_ELEMENT_ARCHIVE_ATTRIBUTE_PATH = "path";

	/**
	 * Plugin configuration file backup extension.
	 */
	public static final String CONFIG_FILE_BACKUP_EXT = "bak";

	/**
	 * Adds a auto unregister plugin thread.
	 * 
	 * @param autoUnregisterThread
	 */
	void addAutoUnregisterThread(PluginAutoUnregisterThread autoUnregisterThread);

	/**
	 * Adds a file appender to the plugin MBean.
	 * 
	 * @param _name appender name.
	 * @param _file log file path name.
	 */
	@Access(role = "uaAgentAdmin,uaPluginAdmin")
	void addFileAppender(String _name, String _file) throws Exception;

	/**
	 * Adds a new logger to the plugin MBean.
	 * 
	 * @param logger the logger to be added.
	 * 
	 */
	void addLogger(LoggerConfig logger) throws Exception;

	/**
	 * Adds a new logger to the plugin MBean.
	 * @param _name logger name.
	 * @param _level logger level. 
	 * 
	 */
	@Access(role = "uaAgentAdmin,uaPluginAdmin")
	void addLogger(String _name, String _level) throws Exception;

	/**
	 * Decrements the reference counter.
	 * 
	 */
	@Access(access = AccessType.DENIED)
	void decrementReferenceCount();
	
	/**
	 * Gets ARL (agent resource listener) of the plugin MBean.
	 * 
	 * @return current ARL.
	 */
	@Access(role = "uaAgentAdmin,uaPluginAdmin", access = {AccessType.READ, AccessType.WRITE})
	ARL getArl();

	/**
	 * Gets ARL configuration in XML format.
	 * 
	 * @return ARL configuration in XML format.
	 */
	@Access(role = "uaAgentAdmin,uaPluginAdmin", access = AccessType.READ)
	String getArlAsXML() throws AgentPluginException;

	/**
	 * Gets ARL configuration file name. This file is relative to the plugin directory.
	 * 
	 * @return ARL configuration file name.
	 */
	@Access(role = "uaAgentAdmin,uaPluginAdmin", access = {AccessType.READ, AccessType.WRITE})
	String getArlConfig();
	
	/**
	 * Gets auto unregister grace period (minutes).
	 * 
	 * @return auto unregister grace period.
	 */
	@Security({@Access(role = "uaAnonymous", access = AccessType.READ),
			@Access(role = "uaAgentAdmin,uaPluginAdmin", access = {AccessType.READ, AccessType.WRITE})})
	int getAutoUnregisterGracePeriod();
	
	/**
	 * Gets auto unregister plugin thread list.
	 * <p>
	 * There must be no more than one active auto unregister thread on the list. And only the
	 * last auto unregister thread has potentially to actually auto-unregister the plugin when
	 * awake, because only the last thread contains real status of this plugin registration.
	 * Others are merged into this real status. 
	 * 
	 * @return auto unregister plugin thread list.
	 */
	List<PluginAutoUnregisterThread> getAutoUnregisterThreadList(); 

	/**
	 * Deprecated.  Gets the build number of the plugin.
	 * 
	 * @return the build number of the plugin.
	 * @deprecated
	 */
	@Deprecated
	@Access(role = "uaAnonymous", access = AccessType.READ)
	String getBuildNumber();

	/**
	 * Gets the dependent plugin MBeans.
	 * 
	 * @return a list plugin dependency configurations.
	 */
	@Access(role = "uaAnonymous", access = AccessType.READ)
	List<DependencyConfig> getDependencies();
	
	/**
	 * Gets cluster discovery property names. For now, we use the following discovery
	 * settings ONLY:
	 * 	1. Agent discovery.
	 *  2. Instance number - MUST be unique.
	 * 	3	Host name and port - duplicates are accepted, since the same host/port can
	 * 		be associated with different plugins.
	 * 
	 * @return cluster discovery property names.
	 */
	@Access(role = "uaAnonymous", access = AccessType.READ)
	List<String> getDiscoveryPropertyNames();

	/**
	 * Gets the host name from the MBean name. The host name equals the agent host by design.
	 * 
	 * @return the host name.
	 */
	@Access(role = "uaAnonymous", access = AccessType.READ)
	String getHost();

	/**
	 * Gets the plugin Id.
	 * <p>
	 * {@link #getName()}_{@link #getVersion()}
	 * 
	 * @return the plugin Id.
	 */
	@Access(role = "uaAnonymous", access = AccessType.READ)
	String getId();

	/**
	 * Gets the ordinal number of this plugin MBean.
	 * <p>
	 * If this plugin MBean is associated with underlying databases, this number equals the
	 * ordinal number of the database instance.
	 * 
	 * @return the ordinal number of this plugin MBean.
	 */
	@Access(role = "uaAnonymous", access = AccessType.READ)
	int getInstanceNumber();
	
	/**
	 * Gets the string version of the instance number of the plugin.
	 * If the instance number is less than 10, it is prepended with "0".
	 * 
	 * @return the instance number as string.
	 */
	@Access(role = "uaAnonymous", access = AccessType.READ)
	String getInstanceNumberAsString();

	/**
	 * Gets the logger configuration by the logger name.
	 * 
	 * @param _name logger name.
	 * 
	 * @return the logger configuration.
	 */
	@Access(role = "uaAgentAdmin,uaPluginAdmin", access = {AccessType.READ, AccessType.WRITE})
	LoggerConfig getLogger(String _name);

	/**
	 * Gets an array of logger configurations that have been defined in the
	 * plugin configuration file.
	 * 
	 * @return an array of logger configurations.
	 */
	@Access(role = "uaAgentAdmin,uaPluginAdmin", access = {AccessType.READ, AccessType.WRITE})
	LoggerConfig[] getLoggersAsArray();

	/**
	 * Gets MBean descriptor of the Model MBean.
	 * 
	 * @return MBean descriptor of the Model MBean.
	 */
	@Access(role = "uaAnonymous", access = AccessType.READ)
	String getMbeanDescriptor();
	
	/**
	 * Gets the MBean name of the plugin MBean.
	 * 
	 * @return the MBean name.
	 */
	@Access(role = "uaAnonymous", access = AccessType.READ)
	String getMBeanName();

	/**
	 * Gets MBean type.
	 * 
	 * @return MBean type.
	 */
	@Access(role = "uaAnonymous", access = AccessType.READ)
	String getMbeanType();

	/**
	 * Gets the plugin name.
	 * 
	 * @return the plugin name.
	 */
	@Access(role = "uaAnonymous", access = AccessType.READ)
	String getName();

	/**
	 * Gets the object name of the plugin MBean.
	 * 
	 * @return object name.
	 */
	@Access(role = "uaAnonymous", access = AccessType.READ)
	ObjectName getObjectName() throws MalformedObjectNameException;

	/**
	 * Gets the OS platform where the agent and the plugin is running.
	 * 
	 * @return OS platform.
	 */
	@Access(role = "uaAnonymous", access = AccessType.READ)
	String getOSArchitecture();

	/**
	 * Gets the OS (name) where the agent and the plugin is running.
	 * 
	 * @return OS.
	 */
	@Access(role = "uaAnonymous", access = AccessType.READ)
	String getOSName();

	/**
	 * Gets the plugin class loader.
	 * 
	 * @return the plugin class loader.
	 */
	PluginClassLoader getPluginClassLoader();

	/**
	 * Gets the plugin configuration. This is a Java abstraction of the plugin configuration file.
	 * 
	 * @return the plugin configuration.
	 */
	@Security({@Access(role = "uaAnonymous", access = AccessType.READ),
			@Access(role = "uaAgentAdmin,uaPluginAdmin", access = {AccessType.READ, AccessType.WRITE})})
	AgentPluginConfig getPluginConfig();

	/**
	 * Gets the agent root directory.
	 * <p>
	 * The plugins directory name and the plugin name are not part of the string.
	 * 
	 * @return the agent root directory.
	 */
	@Access(role = "uaAnonymous", access = AccessType.READ)
	String getPluginHome();

	/**
	 * Gets the plugin information of this plugin MBean.
	 * 
	 * @return the plugin information.
	 */
	@Access(role = "uaAnonymous", access = AccessType.READ)
	PluginInfo getPluginInfo();

	/**
	 * Gets the plugin property map.
	 * 
	 * @return the plugin property map.
	 */
	@Security({@Access(role = "uaAnonymous", access = AccessType.READ),
			@Access(role = "uaAgentAdmin,uaPluginAdmin", access = {AccessType.READ, AccessType.WRITE})})
	Map<String, Object> getProperties();

	/**
	 * Gets the value of the plugin property.
	 * 
	 * @param _key the plugin property key.
	 * 
	 * @return the property value.
	 */
	@Security({@Access(role = "uaAnonymous", access = AccessType.READ),
			@Access(role = "uaAgentAdmin,uaPluginAdmin", access = {AccessType.READ, AccessType.WRITE})})
	String getProperty(String _key);

	/**
	 * Gets the plugin provider name.
	 * 
	 * @return the provider name
	 */
	@Access(role = "uaAnonymous", access = AccessType.READ)
	String getProviderName();

	/**
	 * Gets the reference counter.
	 * <p>
	 * We have to keep the inserted MBean alive so that the client directing requests
	 * to the underlying database instance can work. The reference counter is used by
	 * the PluginAutoUnregisterThread to determine if the plugin is safe to unregister.
	 * 
	 * @return the reference counter.
	 */
	@Access(role = "uaAnonymous", access = AccessType.READ)
	int getReferenceCount();

	/**
	 * Gets the plugin dependency list of this MBean.
	 * 
	 * @return plugin dependency list.
	 */
	@Access(role = "uaAgentAdmin,uaPluginAdmin", access = AccessType.EXECUTE)
	List<DependencyConfig> getReferenceList();

	/**
	 * Gets plugin runtime status.
	 * 
	 * @return runtime status.
	 */
	@Access(role = "uaAnonymous", access = AccessType.READ)
	Status getStatus();

	/**
	 * Gets the plugin version.
	 * 
	 * @return the plugin version.
	 */
	@Access(role = "uaAnonymous", access = AccessType.READ)
	String getVersion();

	/**
	 * Increments the reference counter.
	 * 
	 */
	void incrementReferenceCount();
	
	/**
	 * Whether this plugin needs to be automatically registered to the
	 * Registration Service when needed.
	 * 
	 * @return true if this plugin needs to be automatically registered;
	 * 	otherwise, false.
	 */
	@Security({@Access(role = "uaAnonymous", access = AccessType.READ),
			@Access(role = "uaAgentAdmin,uaPluginAdmin", access = {AccessType.READ, AccessType.WRITE})})
	boolean isAutoRegister();
	
	/**
	 * Whether this plugin needs to be automatically unregistered from the
	 * Registration Service when no more client sessions reference it.
	 * 
	 * Note: false means permanent registration (i.e. unregistration will be
	 * prohibited, regardless of any attempts).
	 * 
	 * @return true if this plugin needs to be automatically unregistered;
	 * 	otherwise, false.
	 */
	@Security({@Access(role = "uaAnonymous", access = AccessType.READ),
			@Access(role = "uaAgentAdmin,uaPluginAdmin", access = {AccessType.READ, AccessType.WRITE})})
	boolean isAutoUnregister();

	/**
	 * Whether this plugin is enabled.
	 * 
	 * @return true if this plugin is enabled.
	 */
	@Security({@Access(role = "uaAnonymous", access = AccessType.READ),
			@Access(role = "uaAgentAdmin,uaPluginAdmin", access = {AccessType.READ, AccessType.WRITE})})
	boolean isEnabled();

	/**
	 * Whether this plugin is loaded.
	 * 
	 * @return true if this plugin is loaded.
	 */
	@Access(role = "uaAnonymous", access = AccessType.READ)
	boolean isLoaded();
	
	/**
	 * Whether this plugin needs to be offline-registered, which means static
	 * registration. This flag implies auto-unregister is prohibited.
	 * 
	 * @return true if this plugin needs to be offline-registered.
	 */
	@Security({@Access(role = "uaAnonymous", access = AccessType.READ),
			@Access(role = "uaAgentAdmin,uaPluginAdmin", access = {AccessType.READ, AccessType.WRITE})})
	boolean isOffline();

	/**
	 * Whether this plugin needs to be automatically registered when
	 * restarting the agent.
	 * 
	 * @return true if this plugin needs to be automatically registered.
	 */
	@Security({@Access(role = "uaAnonymous", access = AccessType.READ),
			@Access(role = "uaAgentAdmin,uaPluginAdmin", access = {AccessType.READ, AccessType.WRITE})})
	boolean isRegisterOnStartup();
	
	/**
	 * Load plugin MBean. This method is usually called inside its constructor.
	 * 
	 * @throws AgentPluginException
	 */
	@Access(role = "uaAgentAdmin,uaPluginAdmin", access = AccessType.EXECUTE)
	void loadPlugin() throws AgentPluginException;
	
	/**
	 * Re-load plugin MBean. This method is identical to {@link #unload()} followed by
	 * {@link #loadPlugin()}, but they are invoked by the JMX framework in sequence, which
	 * may cause conflict with classloader and System.exit() or Runtime.halt(). The
	 * classloaders of all current loaded classes (or created objects) must be also
	 * re-created during the reloading phase.
	 * 
	 * @throws AgentPluginException
	 */
	@Access(role = "uaAgentAdmin,uaPluginAdmin", access = AccessType.EXECUTE)
	void reload() throws AgentPluginException;

	/**
	 * Removes an auto unregister plugin thread.
	 * 
	 * @param autoUnregisterThread
	 */
	void removeAutoUnregisterThread(PluginAutoUnregisterThread autoUnregisterThread);

	/**
	 * Removes the specified logger from the plugin MBean.
	 * 
	 * @param _name the name of the logger to be removed.
	 * @throws Exception 
	 */
	@Access(role = "uaAgentAdmin,uaPluginAdmin", access = AccessType.EXECUTE)
	void removeLogger(String _name) throws Exception;

	/**
	 * Save ARL configuration to file {@link #DEFAULT_ARL_CONFIG} inside the plugin
	 * directory. Calling this method needs to be synchronized.
	 * 
	 * @param _arl ARL configuration provided by the plugin MBean implementation.
	 * 
	 * @throws AgentPluginException
	 */
	@Access(role = "uaAgentAdmin,uaPluginAdmin", access = AccessType.EXECUTE)
	void saveArl(ARL _arl) throws AgentPluginException;

	/**
	 * Save all configuration (logger, property, plugin, dependency, archive, etc) to a file.
	 * It requires proper synchronization while accessing and saving.
	 * 
	 * @throws IOException for I/O failure.
	 * @throws AgentPluginException for other errors.
	 */
	@Access(role = "uaAgentAdmin,uaPluginAdmin", access = AccessType.EXECUTE)
	void saveConfig() throws IOException, AgentPluginException;

	/**
	 * Sets ARL of this plugin MBean.
	 * 
	 * @param arl
	 */
	void setArl(ARL arl);

	/**
	 * Sets ARL configuration file name.
	 * 
	 * @param arlConfig the arl config name to be set.
	 */
	void setArlConfig(String arlConfig);
	
	/**
	 * Sets whether this plugin needs to be automatically registered to the
	 * Registration Service when needed.
	 * 
	 * @param autoRegister set to be true if this plugin needs to be automatically registered;
	 * 	otherwise, false.
	 */
	void setAutoRegister(boolean autoRegister);
	
	/**
	 * Sets whether this plugin needs to be automatically unregistered from the
	 * Registration Service when no more client sessions reference it. When
	 * auto-unregister is set to be true, auto-register must be also true.
	 * 
	 * @param autoUnregister set to be true if this plugin needs to be
	 * 	automatically unregistered; otherwise, false.
	 */
	void setAutoUnregister(boolean autoUnregister);
	
	/**
	 * Sets auto unregister grace period (in minutes).
	 * @param gracePeriod the auto unregister grace period to be set.
	 */
	void setAutoUnregisterGracePeriod(int gracePeriod);

	/**
	 * Sets the dependent plugin MBeans of this plugin MBean.
	 * 
	 * @param dependencies the dependent plugin MBean configurations.
	 */
	void setDependencies(List<DependencyConfig> dependencies);

	/**
	 * Sets whether this plugin is enabled.
	 * 
	 * @param enabled set to be true if this plugin is enabled; otherwise, false.
	 */
	void setEnabled(boolean enabled);

	/**
	 * Sets offline-registered flag.
	 * 
	 * @param offline the offline-registered flag to be set.
	 */
	void setOffline(boolean offline);

	/**
	 * Sets the plugin configuration of the plugin MBean.
	 * 
	 * @param pluginConfig plugin configuration.
	 */
	void setPluginConfig(AgentPluginConfig pluginConfig);

	/**
	 * Sets the reference counter.
	 * 
	 * @param referenceCount the reference counter to be set.
	 */
	void setReferenceCount(int referenceCount);

	/**
	 * Sets whether this plugin needs to be automatically registered when
	 * restarting the agent.
	 * 
	 * @param registerOnStartup set to be true if this plugin needs to be
	 * 	automatically registered; otherwise, false.
	 */
	void setRegisterOnStartup(boolean registerOnStartup);

	/**
	 * Unload plugin, cleaning up. Child class implementation must have similar code as this.
	 * 
	 * @throws AgentPluginException
	 */
	@Access(role = "uaAgentAdmin,uaPluginAdmin", access = AccessType.EXECUTE)
	void unload() throws AgentPluginException;

}
