package com.sybase.ua.config;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Bean which holds attributes and properties values for the Agent configuration service-config.
 */

public class AgentServiceConfig implements Serializable
{
    /**
     * Keep this value fixed so serialized instances stay readable. Change it only when breaking
     * the serialized form on purpose.
     */
    static final long serialVersionUID = -2829202211583958526L;

    /* The product name. */
    private String name;

    /* The product version. */
    private String version;

    /* The product identifier. */
    private String id;

    /* Provider name */
    private String providerName;

    /* Register on startup. */
    private boolean registerOnStartup = true;

    /* The service implementation Class name */
    private String className;

    /* The mbean type. */
    private String mbeanType = "Standard MBean";

    /* The mbean descriptor. */
    private String mbeanDescriptor = "mbean-descriptor.xml";

    /* Property tag contents. Each of the set-property tags */
    private PropertiesConfig properties = new PropertiesConfig();

    /* ARL configuration */
    private String arlConfig = "arl.xml";

    /* Service adaptor implementations. */
    private List<AdaptorConfig> adaptors = new ArrayList<AdaptorConfig>(1);

    /* Service dependencies. */
    private List<DependencyConfig> dependencies = new ArrayList<DependencyConfig>(1);

    /* Service installation directory */
    private String serviceDirectory;

    /* The log4j logger configurations for the default-log4j.xml file. */
    private Map<String, LoggerConfig> loggers = new TreeMap<String, LoggerConfig>();

    /* The external archives to be included in this service's classpath. */
    private List<String> externalArchives = new ArrayList<String>(1);

    /**
     * Add the adaptor configuration.
     * 
     * @param adaptor
     */
    public void addAdaptor(AdaptorConfig adaptor)
    {
        // Adaptors are appended in document order with no duplicate check.
        this.adaptors.add(adaptor);
    }

    /**
     * Add an archive to the list of external archives.
     * 
     * @param ac
     *            The ArchiveConfig object.
     */
    public void addArchive(ArchiveConfig ac)
    {
        // Archives are de-duplicated by exact, case-sensitive path string.
        if (!this.externalArchives.contains(ac.getPath())) {
            this.externalArchives.add(ac.getPath());
        }
    }

    /**
     * Add a service dependency configuration.
     * 
     * @param dep
     */
    public void addDependency(DependencyConfig dep)
    {
        // Unlike AgentPluginConfig, the object itself is stored, with no duplicate check. Fields
        // such as autoUnregisterWhenNotReferenced set by the service rule set are therefore kept.
        this.dependencies.add(dep);
    }

    /**
     * Add a logger configuration, keyed by its name.
     * 
     * @param lc
     */
    public void addLogger(LoggerConfig lc)
    {
        // A logger with an existing name replaces the earlier one. A null name throws
        // NullPointerException in the TreeMap.
        this.loggers.put(lc.getName(), lc);
    }

    /**
     * Add a property.
     * 
     * @param key
     * @param value
     */
    public void addProperty(String key, String value)
    {
        // Adds to whichever PropertiesConfig is current, including one installed through
        // setProperties.
        this.properties.addProperty(key, value);
    }

    /**
     * @return Returns the adaptors.
     */
    public List<AdaptorConfig> getAdaptors()
    {
        // Returns the live list; changes made by callers affect this configuration.
        return this.adaptors;
    }

    /**
     * @return Returns the arlConfig.
     */
    public String getArlConfig()
    {
        return this.arlConfig;
    }

    /**
     * @return Returns the className.
     */
    public String getClassName()
    {
        return this.className;
    }

    /**
     * @return Returns the dependencies.
     */
    public List<DependencyConfig> getDependencies()
    {
        return this.dependencies;
    }

    /**
     * @return Returns the externalArchives.
     */
    public List<String> getExternalArchives()
    {
        return this.externalArchives;
    }

    /**
     * @return Returns the id.
     */
    public String getId()
    {
        return this.id;
    }

    /**
     * Get the loggers and appenders for this service.
     * 
     * @return the log4j LoggerConfigs
     */
    public Map<String, LoggerConfig> getLoggers()
    {
        return this.loggers;
    }

    /**
     * @return Returns the mbeanDescriptor.
     */
    public String getMbeanDescriptor()
    {
        return this.mbeanDescriptor;
    }

    /**
     * @return Returns the mbeanType.
     */
    public String getMbeanType()
    {
        return this.mbeanType;
    }

    public String getName()
    {
        return this.name;
    }

    /**
     * @return Returns the properties.
     */
    public PropertiesConfig getProperties()
    {
        return this.properties;
    }

    /**
     * @return Returns the providerName.
     */
    public String getProviderName()
    {
        return this.providerName;
    }

    /**
     * @return Returns the serviceDirectory.
     */
    public String getServiceDirectory()
    {
        return this.serviceDirectory;
    }

    /**
     * @return Returns the version.
     */
    public String getVersion()
    {
        return this.version;
    }

    public boolean isRegisterOnStartup()
    {
        return this.registerOnStartup;
    }

    /**
     * Remove the specified dependency.
     * 
     * @param dep
     */
    public void removeDependency(DependencyConfig dep)
    {
        // Removes the first element equal to the argument. Nothing happens when no element
        // matches.
        this.dependencies.remove(dep);
    }

    /**
     * @param adaptors
     *            The adaptors to set.
     */
    public void setAdaptors(List<AdaptorConfig> adaptors)
    {
        this.adaptors = adaptors;
    }

    /**
     * @param arlConfig
     *            The arlConfig to set.
     */
    public void setArlConfig(String arlConfig)
    {
        this.arlConfig = arlConfig;
    }

    /**
     * @param className
     *            The className to set.
     */
    public void setClassName(String className)
    {
        this.className = className;
    }

    /**
     * @param dependencies
     *            The dependencies to set.
     */
    public void setDependencies(List<DependencyConfig> dependencies)
    {
        // The caller's list is stored without copying.
        this.dependencies = dependencies;
    }

    /**
     * @param externalArchives
     *            The externalArchives to set.
     */
    public void setExternalArchives(List<String> externalArchives)
    {
        this.externalArchives = externalArchives;
    }

    /**
     * @param id
     *            The id to set.
     */
    public void setId(String id)
    {
        this.id = id;
    }

    /**
     * Set the log4j logger configurations
     * 
     * @param loggerMap
     */
    public void setLoggers(Map<String, LoggerConfig> loggerMap)
    {
        this.loggers = loggerMap;
    }

    /**
     * @param mbeanDescriptor
     *            The mbeanDescriptor to set.
     */
    public void setMbeanDescriptor(String mbeanDescriptor)
    {
        this.mbeanDescriptor = mbeanDescriptor;
    }

    /**
     * @param mbeanType
     *            The mbeanType to set.
     */
    public void setMbeanType(String mbeanType)
    {
        this.mbeanType = mbeanType;
    }

    public void setName(String n)
    {
        this.name = n;
    }

    /**
     * @param p
     *            The properties to set.
     */
    public void setProperties(PropertiesConfig p)
    {
        this.properties = p;
    }

    /**
     * @param providerName
     *            The providerName to set.
     */
    public void setProviderName(String providerName)
    {
        this.providerName = providerName;
    }

    /**
     * @param registerOnStartup
     *            The registerOnStartup to set.
     */
    public void setRegisterOnStartup(boolean registerOnStartup)
    {
        this.registerOnStartup = registerOnStartup;
    }

    /**
     * @param serviceDirectory
     *            The serviceDirectory to set.
     */
    public void setServiceDirectory(String serviceDirectory)
    {
        this.serviceDirectory = serviceDirectory;
    }

    /**
     * @param version
     *            The version to set.
     */
    public void setVersion(String version)
    {
        this.version = version;
    }

    public String toString()
    {
        // Joins id and version with an underscore, e.g. "abc" and "1.0" give "abc_1.0".
        return new String(this.getId() + "_" + this.getVersion());
    }
}
