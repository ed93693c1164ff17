package com.sybase.ua.config;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Container for the agent plugin configuration values.
 */

public class AgentPluginConfig implements Serializable
{
    /**
     * Keep this value fixed so serialized instances stay readable across builds. Change it only
     * when the serialized form is meant to become incompatible.
     */
    static final long serialVersionUID = -37591155100296753L;

    /**
     * In seconds, per the field it initializes. The writer always emits the grace period, so the
     * default only applies to files that leave the attribute out.
     */
    public static final int DEFAULT_AUTO_UNREGISTER_GRACE_PERIOD = 5;

    /* The product name. */
    private String name;

    /* The product className. */
    private String className;

    /* The product version. */
    private String version;

    /* The product identifier. */
    private String id;

    /* Provider name */
    private String providerName;

    /* Properties configuration */
    private PropertiesConfig properties = new PropertiesConfig();

    /* Whether this plugin is registered on startup or not. */
    private boolean registerOnStartup = true;

    /* Whether this product is enabled or not. */
    private boolean enabled = true;

    /* The path to the ARL configuration for this mgr. */
    private String arlConfig = "arl.xml";

    /* The mbean type. */
    private String mbeanType = "Standard MBean";

    /* The mbean descriptor. */
    private String mbeanDescriptor;

    /* The dependency for this plugin. */
    private List<DependencyConfig> dependencies = new ArrayList<DependencyConfig>(1);

    /* Whether or not this plugin can be auto-unregistered when not referenced by other objects. */
    private boolean autoUnregister = false;

    /* The grace period in seconds to wait for auto-unregister. */
    private int autoUnregisterGracePeriod = DEFAULT_AUTO_UNREGISTER_GRACE_PERIOD;

    /* Whether or not this plugin can be auto-registered when it is not currently registered and a dependent object
     * is registered.
     */
    private boolean autoRegister = true;

    /* Whether or not this plugin is prohibitted from contacting external systems. */
    private boolean offline = false;

    /* The log4j logger configurations for the default-log4j.xml file. */
    private Map<String, LoggerConfig> loggers = new TreeMap<String, LoggerConfig>();

    /* The external archives to be included in this plugin's classpath. */
    private List<String> externalArchives = new ArrayList<String>(1);

    /**
     * Add an archive to the list of external archives.
     * 
     * @param ac
     *            The ArchiveConfig object.
     */
    public void addArchive(ArchiveConfig ac)
    {
        // Archives are de-duplicated by exact, case-sensitive path string, so the same path listed
        // twice in the XML ends up once in the list.
        if (!this.externalArchives.contains(ac.getPath())) {
            this.externalArchives.add(ac.getPath());
        }
    }

    /**
     * Add a dependency to the list of dependencies for this plugin.
     * 
     * @param dep
     *            The dependency configuration.
     */
    public void addDependency(DependencyConfig dep)
    {
        // Only type, id, version and directory are copied into a new entry. The passed object is
        // not stored, so later changes to it do not reach this list, and any other fields it
        // carries are dropped.
        addDependency(dep.getType(), dep.getId(), dep.getVersion(), dep.getDirectory());
    }

    /**
     * Add a dependency to the list of dependencies for this plugin.
     * 
     * @param id
     *            The external dependency Id
     * @param version
     *            The external dependency version
     */
    public void addDependency(String type, String id, String version)
    {
        // A null directory only matches stored entries whose directory is also null.
        addDependency(type, id, version, null);
    }

    /**
     * Add the specified dependency to the set of dependencies.
     * @param type The type of dependency.
     * @param id The unique identifier of the product/plugin.
     * @param version The version of the product/plugin.
     * @param dir The install directory of the dependency.  Only needed if the dependency is an Agent API, otherwise null.
     */
    public void addDependency(String type, String id, String version, String dir)
    {
        // Adding is a no-op when an equal entry already exists. Type is compared ignoring case, so
        // "X" and "x" count as the same dependency.
        DependencyConfig existing = getDependency(type, id, version, dir);
        if (existing == null) {
            DependencyConfig dep = new DependencyConfig();
            dep.setType(type);
            dep.setId(id);
            dep.setVersion(version);
            dep.setDirectory(dir);
            this.dependencies.add(dep);
        }
    }

    /**
     * Add a logger configuration, keyed by its name.
     * 
     * @param lc
     */
    public void addLogger(LoggerConfig lc)
    {
        // A second logger with the same name replaces the first. The TreeMap keeps loggers sorted
        // by name, and a null name throws NullPointerException.
        this.loggers.put(lc.getName(), lc);
    }

    /**
     * @return Returns the arlConfig.
     */
    public String getArlConfig()
    {
        return this.arlConfig;
    }

    /**
     * @return Returns the autoUnregisterGracePeriod.
     */
    public int getAutoUnregisterGracePeriod()
    {
        return this.autoUnregisterGracePeriod;
    }

    /**
     * @return Returns the className.
     */
    public String getClassName()
    {
        return this.className;
    }

    /**
     * @return Collection of DependencyConfig objects.
     */
    public List<DependencyConfig> getDependencies()
    {
        // Returns the live list, so callers that modify it change this configuration directly.
        return this.dependencies;
    }

    /**
     * Get the configuration for the specified dependency.
     * @param type The type of dependency.
     * @param id The unique identifier of the product/plugin.
     * @param version The version of the product/plugin.
     * @param dir The install directory of the dependency.
     * @return The dependency configuration.
     */
    public DependencyConfig getDependency(String type, String id, String version, String dir)
    {
        DependencyConfig depConf = null;
        Iterator<DependencyConfig> deps = this.dependencies.iterator();
        while (deps.hasNext()) {
            DependencyConfig dep = deps.next();
            // Rules for a match: type equal ignoring case, id and version equal exactly, and
            // directory either null on both sides or equal. Stored entries need non-null type, id
            // and version, or this comparison throws NullPointerException. The first match wins,
            // and null is returned when nothing matches.
            if ((dep.getType().equalsIgnoreCase(type)) &&
                (dep.getId().equals(id)) &&
                (dep.getVersion().equals(version)) &&
                ((dep.getDirectory() == null && dir == null) ||
                 (dep.getDirectory() != null && dir != null && dep.getDirectory().equals(dir)))) {
                depConf = dep;
                break;
            }
        }
        return depConf;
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
     * Get the loggers and appenders for this plugin.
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

    /**
     * @return Returns the name.
     */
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
     * @return Returns the version.
     */
    public String getVersion()
    {
        return this.version;
    }

    /**
     * @return Returns the autoRegister.
     */
    public boolean isAutoRegister()
    {
        return this.autoRegister;
    }

    public boolean isAutoUnregister()
    {
        return this.autoUnregister;
    }

    /**
     * @return Returns the enabled.
     */
    public boolean isEnabled()
    {
        return this.enabled;
    }

    /**
     * @return Returns the offline.
     */
    public boolean isOffline()
    {
        return this.offline;
    }

    /**
     * @return Returns the registerOnStartup.
     */
    public boolean isRegisterOnStartup()
    {
        return this.registerOnStartup;
    }

    /**
     * Remove the specified dependency from this plugin.
     * @param dep The Plugin dependency.
     */
    public void removeDependency(DependencyConfig dep)
    {
        // Matching follows getDependency, so the argument does not have to be the stored instance.
        removeDependency(dep.getType(), dep.getId(), dep.getVersion(), dep.getDirectory());
    }

    /**
     * Remove the specified dependency from this plugin.
     * @param type The type of dependency.
     * @param id The unique identifier of the product/plugin.
     * @param version The version of the dependency.
     * @param dir The install directory of the dependency.
     */
    public void removeDependency(String type, String id, String version, String dir)
    {
        DependencyConfig dep = getDependency(type, id, version, dir);
        if (dep != null) {
            // Removes the first element equal to the entry found above. When nothing matched, the
            // list is left unchanged.
            dependencies.remove(dep);
        }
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
     * @param autoRegister
     *            The autoRegister to set.
     */
    public void setAutoRegister(boolean autoRegister)
    {
        this.autoRegister = autoRegister;
    }

    public void setAutoUnregister(boolean autoUnregister)
    {
        this.autoUnregister = autoUnregister;
    }

    /**
     * @param autoUnregisterGracePeriod
     *            The autoUnregisterGracePeriod to set.
     */
    public void setAutoUnregisterGracePeriod(int autoUnregisterGracePeriod)
    {
        // No range check is made, and the writer saves whatever value is set here.
        this.autoUnregisterGracePeriod = autoUnregisterGracePeriod;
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
     * @param deps
     *            List of DependencyConfig objects.
     */
    public void setDependencies(List<DependencyConfig> deps)
    {
        // The caller's list is stored as is, not copied, so later changes on either side are
        // shared.
        this.dependencies = deps;
    }

    /**
     * @param enabled
     *            The enabled to set.
     */
    public void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }

    /**
     * @param externalArchives
     *            The externalArchives to set.
     */
    public void setExternalArchives(List<String> externalArchives)
    {
        // Stored without copying; addArchive writes into this same list.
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
        // Stored without copying; addLogger writes into this same map.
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

    /**
     * @param name
     *            The name to set.
     */
    public void setName(String name)
    {
        this.name = name;
    }

    /**
     * @param offline
     *            The offline to set.
     */
    public void setOffline(boolean offline)
    {
        this.offline = offline;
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
     * @param version
     *            The version to set.
     */
    public void setVersion(String version)
    {
        this.version = version;
    }

    public String toString()
    {
        // Yields id and version joined by an underscore, e.g. id "abc" with version "1.0" gives
        // "abc_1.0". A null field prints as "null".
        return new String(this.getId() + "_" + this.getVersion());
    }

    protected void finalize() throws Throwable
    {
        // drop the reference only: the list may be shared through getDependencies and setDependencies
        this.dependencies = null;
        super.finalize();
    }
}
