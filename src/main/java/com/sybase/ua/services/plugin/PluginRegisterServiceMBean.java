package com.sybase.ua.services.plugin;

import com.sybase.ua.service.AgentServiceException;
import com.sybase.ua.service.AgentServiceMBean;

import java.util.List;

/**
 * Plugin Register Service MBean interface.
 * 
 */
public interface PluginRegisterServiceMBean extends AgentServiceMBean {

    /** Plugin DIR. */
    public static final String PLUGINS_BASE_DIR = "plugins";

    /** Plugin Configuration file dtd public ID. */
    public static final String PLUGIN_DTD_PUBLIC_ID = "-//simon.sybase.com//DTD Unified Agent Plugin Configuration 1.0//EN";

    /** Plugin configuration XML file. */
    public static final String PLUGIN_CONFIG_XML = "agent-plugin.xml";

    /** Plugin configuration DTD file. */
    public static final String PLUGIN_CONFIG_DTD = "agent-plugin.dtd";

    /** Service version. */
    public static final String SERVICE_VERSION = "3.2.2";

    /** Build number. */
    public static final String BUILD_NUMBER = "4514";

    /** Service ID. */
    public static final String ID = "PluginRegisterService";

    /** Exception ID for Circular dependency found. */
    public static final String EXCEPTION_ID_CIRCULAR_DEPENDENDCY_FOUND = "Circular dependency found";

    /**
     * Get the plugin base directory.
     * 
     * @return the plugin base directory.
     */
    public abstract String getPluginBaseDir();

    /**
     * Returns a list containing the installed plugin directory names.
     * 
     * @return list containing the installed plugin directory names.
     * @throws AgentServiceException thrown if any issue obtaining the plugin
     *         list.
     */
    public abstract List<String> getPluginDirectoryNames() throws AgentServiceException;

    /**
     * Returns a list containing all the registered plugin directory names.
     * 
     * @return list containing all the registered plugin directory names.
     * @throws AgentServiceException thrown if any issue obtaining the plugin
     *         list.
     */
    public abstract List<String> getRegisteredPluginDirectoryNames() throws AgentServiceException;

    /**
     * Returns a list containing the unregistered plugin directory names.
     * 
     * @return list containing the unregistered plugin directory names.
     * @throws AgentServiceException thrown if any issue obtaining the plugin
     *         list.
     */
    public abstract List<String> getUnregisteredPluginDirectoryNames() throws AgentServiceException;

    /**
     * Loads the plugin into the Agent from the plugin directory name.
     * 
     * @param pluginName name of the configuration directory located the plugins
     *        directory.
     * @throws AgentServiceException thrown if any issue occurs during the
     *         plugin registration.
     */
    public abstract void registerPlugin(String pluginName) throws AgentServiceException;

    /**
     * Reloads the list of plugins directories.
     * 
     * @throws AgentServiceException thrown if any issue occurs.
     */
    public abstract void reloadPluginDirectories() throws AgentServiceException;

    /**
     * Unregisters the plugin from the Agent with the specified plugin
     * directory.
     * 
     * @param pluginName name of the configuration directory located the plugins
     *        directory.
     * @throws AgentServiceException thrown if any issue occurs during the
     *         plugin un registration.
     */
    public abstract void unregisterPlugin(String pluginName) throws AgentServiceException;

    /**
     * Unregisters the plugin from the Agent with the specified plugin name,
     * version key and instance key.
     * 
     * @param pluginName plugin name.
     * @param pluginVersionKey plugin version key.
     * @param pluginInstanceNumberKey plugin instance number key.
     * @throws AgentServiceException thrown if any issue occurs during the
     *         plugin un registration.
     */
    public abstract void unregisterPlugin(String pluginName, String pluginVersionKey, Integer pluginInstanceNumberKey) throws AgentServiceException;

    /**
     * Registers new instance of the plugin.
     * 
     * @param pluginName plugin name.
     * @return ID of the registered plugin instance.
     * @throws AgentServiceException thrown if error occurs.
     */
    public Integer registerPluginInstance(String pluginName) throws AgentServiceException;
}
