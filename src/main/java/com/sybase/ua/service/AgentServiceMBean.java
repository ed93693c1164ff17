package com.sybase.ua.service;

import com.sybase.ua.config.AdaptorConfig;
import com.sybase.ua.config.DependencyConfig;
import com.sybase.ua.config.LoggerConfig;
import com.sybase.ua.security.ac.ARL;
import com.sybase.ua.security.annotation.Access;
import com.sybase.ua.security.annotation.AccessType;
import com.sybase.ua.security.annotation.Security;
import com.sybase.ua.services.extservice.ServiceAutoUnregisterThread;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;

/**
 * <p>
 * Base MBean interface for all services.</p>
 *
 * <p>
 * All service implementations of AgentServiceMBean interface MUST have a
 * constructor that takes a metadata object. The type of metadata object
 * supplied to a service is dependent on the capability of the service.</p>
 *
 * <p>
 * A fundamental requirement of all Agent services are their ability to receive
 * new configuration parameters or be reset to original values. This requirement
 * fulfilled by the Configurable interface.</p>
 *
 *
 */
public interface AgentServiceMBean {

    /**
     * MBean domain.
     */
    public static final String DOMAIN = "AgentService";
    /**
     * Primordial and extended services use the same base directory name. PrimordialServices
     * resolves each one as agentHome/services/<dir>, for example agentHome/services/Bootstrap.
     */
    public static final String PRIMORDIAL_SERVICE_BASE_DIR = "services";
    public static final String EXTENDED_SERVICE_BASE_DIR = "services";
    /**
     * Every service directory must hold this file and the DTD below. ServiceMetaInfo rejects a
     * directory that lacks either one, or where either name is a directory.
     */
    public static final String SERVICE_CONFIG_XML = "service-config.xml";
    public static final String SERVICE_CONFIG_DTD = "service-config.dtd";
    /**
     * ServiceMetaInfo passes this identifier, with the service's own DTD file, when it sets up the
     * parser for service-config.xml.
     */
    public static final String SERVICE_CONFIG_DTD_PUBLIC_ID = "-//Sybase Unified Agent Framework Service Configuration//DTD service-config 2.0.0//EN";
    /**
     * ServiceMetaInfo checks only the file named by the arl-config attribute, resolved inside the
     * service directory. It skips the check when that attribute is absent.
     */
    public static final String DEFAULT_ARL_CONFIG = "arl.xml";
    /**
     * This has the same value as ServiceMetaInfo.DEFAULT_MBEAN_DESCRIPTOR_XML, which is the one
     * used as the fallback. Keep the two in step.
     */
    public static final String DEFAULT_MBEAN_DESCRIPTOR = "mbean-descriptor.xml";
    /**
     * Service type.
     */
    public static final String TYPE_STANDARD_MBEAN = "Standard MBean";
    /**
     * This is compared ignoring case. A service of this type must ship an MBean descriptor file in
     * its directory, or its directory is rejected.
     */
    public static final String TYPE_MODEL_MBEAN = "Model MBean";
    /**
     * These equal the names of the start, restart and stop methods declared below. Keep them in
     * step when renaming.
     */
    public static final String METHOD_START = "start";
    public static final String METHOD_RESTART = "restart";
    public static final String METHOD_STOP = "stop";
    /**
     * This matches the property name implied by isStarted.
     */
    public static final String PROPERTY_STARTED = "started";
    public static final String DEFAULT_VERSION = "1.5.0"; // a small number < 2.0.0
    public static final String DEFAULT_PROVIDER_NAME = "Example Vendor Ltd.";
    /**
     * This is the root element of service-config.xml. The attribute names below belong to it.
     */
    public static final String XML_ELEMENT_ROOT = "service-config";
    public static final String XML_ELEMENT_ROOT_ATTRIBUTE_VERSION = "version";
    public static final String XML_ELEMENT_ROOT_ATTRIBUTE_ID = "id";
    public static final String XML_ELEMENT_ROOT_ATTRIBUTE_NAME = "name";
    public static final String XML_ELEMENT_ROOT_ATTRIBUTE_CLASS = "class";
    public static final String XML_ELEMENT_ROOT_ATTRIBUTE_PROVIDER_NAME = "provider-name";
    /**
     * Register on startup.
     */
    public static final String XML_ELEMENT_ROOT_ATTRIBUTE_REGISTER_ON_STARTUP = "register-on-startup";
    /**
     * MBean type.
     */
    public static final String XML_ELEMENT_ROOT_ATTRIBUTE_MBEAN_TYPE = "mbean-type";
    /**
     * MBean descriptor.
     */
    public static final String XML_ELEMENT_ROOT_ATTRIBUTE_MBEAN_DESCRIPTOR = "mbean-descriptor";
    /**
     * ARL config XML file.
     */
    public static final String XML_ELEMENT_ROOT_ATTRIBUTE_ARL_CONFIG = "arl-config";
    /**
     * These are elements and attributes under the dependencies section of service-config.xml, one
     * dependency element per required service.
     */
    public static final String XML_ELEMENT_DEPENDENCIES = "dependencies";
    public static final String XML_ELEMENT_DEPENDENCY = "dependency";
    public static final String XML_ELEMENT_DEPENDENCY_ATTRIBUTE_TYPE = "type";
    public static final String XML_ELEMENT_DEPENDENCY_ATTRIBUTE_ID = "id";
    public static final String XML_ELEMENT_DEPENDENCY_ATTRIBUTE_VERSION = "version";
    /**
     * Auto-unregister when not-referenced.
     */
    public static final String XML_ELEMENT_DEPENDENCY_ATTRIBUTE_AUTO_UNREGISTER_WHEN_NOT_REFERENCED = "auto-unregister-when-not-referenced";
    /**
     * Auto-unregister grace period.
     */
    public static final String XML_ELEMENT_DEPENDENCY_ATTRIBUTE_AUTO_UNREGISTER_GRACE_PERIOD = "auto-unregister-grace-period";
    /**
     * These are property elements. Each set-property gives a property name and value, with an
     * optional type attribute declared further below.
     */
    public static final String XML_ELEMENT_PROPERTIES = "properties";
    public static final String XML_ELEMENT_SET_PROPERTY = "set-property";
    public static final String XML_SET_PROPERTY_ATTRIBUTE_PROPERTY = "property";
    public static final String XML_SET_PROPERTY_ATTRIBUTE_VALUE = "value";
    /**
     * Adaptor element.
     */
    public static final String XML_ELEMENT_ADAPTOR = "adaptor";
    /**
     * These are attributes of the adaptor element, which names the adaptor class and its ID.
     */
    public static final String XML_ELEMENT_ADAPTOR_ATTRIBUTE_CLASS = "class";
    public static final String XML_ELEMENT_ADAPTOR_ATTRIBUTE_ID = "id";
    /**
     * Property type.
     */
    public static final String XML_SET_PROPERTY_ATTRIBUTE_TYPE = "type";
    /**
     * Loggers.
     */
    public static final String XML_ELEMENT_LOGGERS = "loggers";
    /**
     * These are logger definitions. The attribute names are used as spelled, since they are
     * compared as literal strings.
     */
    public static final String XML_ELEMENT_LOGGER = "logger";
    public static final String XML_ELEMENT_LOGGER_ATTRIBTUTE_NAME = "name";
    public static final String XML_ELEMENT_LOGGER_ATTRIBTUTE_LEVEL = "level";
    public static final String XML_ELEMENT_LOGGER_ATTRIBTUTE_ADDITVITY = "additivity";
    public static final String XML_ELEMENT_APPENDER = "appender";
    public static final String XML_ELEMENT_APPENDER_ATTRIBUTE_CLASS = "class";
    /**
     * Archives.
     */
    public static final String XML_ELEMENT_ARCHIVES = "archives";
    /**
     * These are archive entries, each giving a path.
     */
    public static final String XML_ELEMENT_ARCHIVE = "archive";
    public static final String XML_ELEMENT_ARCHIVE_ATTRIBUTE_PATH = "path";

    /**
     * <p>
     * Start the service.</p>
     *
     * <p>
     * Starting service means the following:</p>
     *
     * <ul>
     * <li>sets all startup properties</li>
     * <li>sets service properties to startup configuration</li>
     * <li>validates dependencies</li>
     * </ul>
     *
     * @throws AgentServiceException
     */
    @Access(role = "uaAgentAdmin", access = AccessType.EXECUTE)
    public void start()
            throws AgentServiceException;

    /**
     * <p>
     * Restart the service.</p>
     *
     * <p>
     * Restarting service means the following:</p>
     *
     * <ul>
     * <li>stop the service</li>
     * <li>start the service</li>
     * </ul>
     *
     * @throws AgentServiceException
     */
    @Access(role = "uaAgentAdmin", access = AccessType.EXECUTE)
    public void restart()
            throws AgentServiceException;

    /**
     * <p>
     * Stop the service.</p>
     *
     * <p>
     * Stopping service means the following:</p>
     *
     * <ul>
     * <li>sets service properties to shutdown</li>
     * </ul>
     *
     * @throws AgentServiceException
     */
    @Access(role = "uaAgentAdmin", access = AccessType.EXECUTE)
    public void stop()
            throws AgentServiceException;

    /**
     * Increments the reference count.
     * <p>
     * Reference counts indicate how many other services depend on this service.
     * The Agent Service Manager MUST not allow a registered service with a
     * non-zero reference count to be unregistered. As a side note, the
     * reference count characteristic of a registered service is not recorded in
     * the service properties file.
     *
     */
    public void incrementReferenceCount();

    /**
     * Decrements the reference count.
     *
     */
    public void decrementReferenceCount();

    /**
     * Gets the reference count for this service.
     *
     * @return Reference count for this service.
     * @see incrementReferenceCount, decrementReferenceCount
     */
    @Access(role = "uaAnonymous", access = AccessType.READ)
    public int getReferenceCount();

    /**
     * Gets the unique service/ACF ID.
     *
     * @return Service ID.
     */
    @Access(role = "uaAnonymous", access = AccessType.READ)
    public String getId();

    /**
     * Gets the name of this service.
     * <p>
     * The Agent Service Manager MUST NOT allow a registered service with a non-
     * empty-string name to be registered with any other name. In other words,
     * the Agent Service Manager MUST ensure that a service cannot register
     * itself using different names. As a side note, the name of a registered
     * service is not recorded in the service's properties file.
     *
     * @return The short name of this service.
     */
    @Access(role = "uaAnonymous", access = AccessType.READ)
    public String getName();

    /**
     * Get the simplified service class name.
     * 
     * @return Simplified service class name.
     */
    @Access(role = "uaAnonymous", access = AccessType.READ)
    public String getMBeanName();

    /**
     * Gets the service/ACF version.
     *
     * @return Service version.
     */
    @Access(role = "uaAnonymous", access = AccessType.READ)
    public String getVersion();

    /**
     * Gets agent service directory name.
     * 
     * @return Agent service directory name.
     */
    @Access(role = "uaAnonymous", access = AccessType.READ)
    public String getServiceHome();

    /**
     * Get the ObjectName object for this service so that the service can
     * identify itself when registering with the MBeanServer at runtime.
     *
     * @return the ObjectName object
     * @throws MalformedObjectNameException
     * @deprecated
     */
    @Deprecated
    @Access(role = "uaAnonymous", access = AccessType.READ)
    public ObjectName getObjectName()
            throws MalformedObjectNameException;

    /**
     * Checks if an Agent Service is started.
     *
     * @return <code>true</code> an Agent Service is started; otherwise
     * <code>false</code>.
     */
    @Access(role = "uaAnonymous", access = AccessType.READ)
    public boolean isStarted();

    /**
     * @return Gets a List of DependencyConfigs objects.
     */
    @Security({
        // Only the agent admin role may write dependencies, while three other roles may read them.
        // WRITE is declared here on the getter, and setDependencies carries no annotation of its
        // own.
        @Access(role = "uaAgentAdmin", access = {
            AccessType.READ,
            AccessType.WRITE
        }),
        @Access(role = {
            "uaASEAdmin",
            "uaPluginAdmin",
            "uaAnonymous"
        }, access = AccessType.READ)
    })
    public List<DependencyConfig> getDependencies();

    /**
     * @param dependencies a List of DependencyConfigs objects.
     */
    public void setDependencies(List<DependencyConfig> dependencies);

    /**
     * Gets the startup/shutdown environment properties associated with this
     * service.
     *
     * @return a Map of startup/shutdown environment properties.
     */
    @Access(role = "uaAnonymous", access = AccessType.READ)
    public Map<String, Object> getProperties();

    /**
     * Sets the startup/shutdown environment properties associated with this
     * service.
     *
     * @param properties a Map of startup environment properties.
     */
    public void setProperties(Map<String, Object> properties);

    /**
     * Gets a particular property value.
     * 
     * @param key Property name.
     * 
     * @return Property value.
     */
    public String getProperty(String key);

    /**
     * Sets a particular property value.
     * 
     * @param key   Property name.
     * @param value Property value.
     */
    public void setProperty(String key, String value);

    /**
     * Gets the properties from the persistent properties file.
     * 
     * @return Persistent properties.
     */
    public Map<String, Object> getPersistentProperties();

    /**
     * Gets the provider's name for this service.
     *
     * @return Provider's name for this service.
     */
    @Security({
        // The agent admin role may read and write the provider name, and anonymous callers may
        // only read it. The setter has no separate annotation.
        @Access(role = "uaAgentAdmin", access = {
            AccessType.READ,
            AccessType.WRITE
        }),
        @Access(role = "uaAnonymous", access = AccessType.READ)
    })
    public String getProviderName();

    /**
     * Set provider's name for this service.
     *
     * @param providerName Provider's name for this service.
     */
    public void setProviderName(String providerName);

    /**
     * Get adaptor configuration information.
     * 
     * @return List of adaptor configuration objects.
     */
    public List<AdaptorConfig> getAdaptorConfigs();

    /**
     * Set adaptor configuration information.
     * 
     * @param list List of adaptor configuration objects.
     */
    public void setAdaptorConfigs(List<AdaptorConfig> list);

    /**
     * Checks if the agent automatically registers this mbean when the agent
     * starts up.
     *
     * @return True if the agent should register this mbean on startup.
     */
    @Security({
        // This follows the same access rule as the provider name: the admin role reads and writes,
        // and anonymous callers read.
        @Access(role = "uaAgentAdmin", access = {
            AccessType.READ,
            AccessType.WRITE
        }),
        @Access(role = "uaAnonymous", access = AccessType.READ)
    })
    public boolean isRegisterOnStartup();

    /**
     * Sets the automatic registration flag.
     *
     * @param registerOnStartup If the flag is set, the agent will automatically
     * register this mbean on startup. Otherwise, this mbean must be manually
     * registered.
     */
    public void setRegisterOnStartup(boolean registerOnStartup);

    /**
     * @return True if all the resources related to this service have been properly initialized.
     */
    @Access(role = "uaAnonymous", access = AccessType.READ)
    public boolean isInited();

    /**
     * Gets the agent build number.
     * 
     * @return Agent build number.
     */
    @Access(role = "uaAgentAdmin", access = AccessType.READ)
    public String getBuildNumber();

    /**
     * Sets the agent build number.
     * 
     * @param buildNumber Agent build number.
     */
    public void setBuildNumber(String buildNumber);

    /**
     * Returns the reference list for this service, the list of
     * {@link DependencyConfig} instances, where each instance represents the
     * service that depends on this service.
     * 
     * @return Reference list.
     */
    @Access(role = "uaAnonymous", access = AccessType.READ)
    public List<DependencyConfig> getReferenceList();
    
    /**
     * Adds a ServiceAutoUnregisterThread to the auto-unregister thread list.
     * 
     * @param autoUnregisterThread ServiceAutoUnregisterThread object to add.
     */
    public void addAutoUnregisterThread(ServiceAutoUnregisterThread autoUnregisterThread);
    
    /**
     * Removes a ServiceAutoUnregisterThread from the auto-unregister thread list.
     * 
     * @param autoUnregisterThread ServiceAutoUnregisterThread object to remove.
     */
    public void removeAutoUnregisterThread(ServiceAutoUnregisterThread autoUnregisterThread);
    
    /**
     * Gets a list of service auto-unregister thread.
     */
    public List<ServiceAutoUnregisterThread> getAutoUnregisterThreadList();
    
    /**
     * ARL configuration related operations.
     */
    @Access (role = "uaAgentAdmin", access = {AccessType.READ, AccessType.WRITE}) 
    public String getArlConfig ();
    /**
     * The setter has no access annotation of its own, unlike getArlConfig above.
     */
    public void setArlConfig (String config);
    /**
     * Unlike most getters here, the ARL is readable only by the agent admin role and not by
     * anonymous callers.
     */
    @Access (role = "uaAgentAdmin", access = AccessType.READ)
    public ARL getArl ();
    /**
     * There is no annotation on setArl. Persisting goes through saveArl, which is guarded as an
     * operation.
     */
    public void setArl (ARL arl);
    /**
     * Saving is an invoked operation, so it is guarded by EXECUTE rather than WRITE.
     */
    @Access (role = "uaAgentAdmin", access = AccessType.EXECUTE) 
    public void saveArl (ARL arl) throws AgentServiceException;
    /**
     * The XML form of the ARL has the same admin-only read rule as getArl.
     */
    @Access (role = "uaAgentAdmin", access = AccessType.READ)
    public String getArlAsXML () throws AgentServiceException;
    
    /**
     * Loggers related operations.
     */
    @Access (role = {"uaAgentAdmin", "uaOSAdmin"}, access = {AccessType.READ, AccessType.WRITE}) 
    public LoggerConfig[] getLoggersAsArray ();    
    /**
     * A single logger lookup takes the same roles and access types as the array form above.
     */
    @Access (role = {"uaAgentAdmin", "uaOSAdmin"}, access = {AccessType.READ, AccessType.WRITE}) 
    public LoggerConfig getLogger (String name);
    /**
     * These logger changes name roles but no access type, so they take whatever default the Access
     * annotation declares.
     */
    @Access (role = {"uaAgentAdmin", "uaOSAdmin"}) 
    public void addLogger (String name, String level) throws Exception;
    @Access (role = {"uaAgentAdmin", "uaOSAdmin"}) 
    public void addFileAppender (String loggerName, String filename) throws Exception;
    @Access (role = {"uaAgentAdmin", "uaOSAdmin"}) 
    public void removeLogger (String name) throws Exception;
    
    /**
     * Gets the JMX MBean descriptor definition file.
     */
    public String getMbeanDescriptor ();
    
    /**
     * Gets the service configuration in XML.
     * 
     * @return Service configuration in XML.
     */
    public String getConfigAsXML () throws IOException;
    
    /**
     * Gets service class loader.
     */
    public ClassLoader getServiceClassLoader ();
 
    /**
     * Gets MBean type.
     */
    @Access(role = {"uaAnonymous"}, access = AccessType.READ)
    public String getMbeanType();
}
