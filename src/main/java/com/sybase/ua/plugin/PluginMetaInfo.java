package com.sybase.ua.plugin;

import com.sybase.ua.config.AgentPluginConfig;
import com.sybase.ua.config.AgentPluginConfigRuleSet;
import com.sybase.ua.loader.ClassLoaderFactory;
import com.sybase.ua.loader.PluginClassLoader;
import com.sybase.ua.services.Agent;
import com.sybase.ua.util.DigesterUtil;

import java.io.File;

import org.apache.commons.digester.Digester;

/**
 * Plugin meta info object which contains plugin configuration directory, plugin class loader and
 * plugin configuration after they are created and parsed. It provides access to all the above objects.
 * 
 */
public class PluginMetaInfo {

    private File pluginDirectory = null;
    private transient PluginClassLoader pluginClassLoader = null;
    private AgentPluginConfig pluginConfig = null;

    public static final String DEFAULT_MBEAN_DESCRIPTOR_XML = "mbean-descriptor.xml";

    /**
     * Plugin meta info constructor.
     * 
     * @param pluginDirectory The plugin configuration directory.
     * 
     * @throws AgentPluginException Any error that occurred during reading plugin configuration.
     */
    public PluginMetaInfo(File pluginDirectory) throws AgentPluginException {

        // The order of steps matters. The directory is checked before the class loader is built.
        // The loader must exist before parsing, because the digester receives it. Parsing must
        // come before checking the configured files and setting the loader's name and version,
        // since both read pluginConfig. Any failing step throws AgentPluginException, and no later
        // step runs.
        this.pluginDirectory = pluginDirectory;

        // Validate agent plugin config directory, file.
        validateDirectoryStructure();

        // Create class loader from agent plugin configuration directory.
        createClassLoader();

        // Parse agent plugin configuration.
        parsePluginConfig();

        // Validate the ARL and MBean descriptor files named by the configuration.
        validateConfiguredFiles();

        // Set class loader information.
        setClassLoaderInfo();
    }

    /**
     * Gets plugin class loader.
     * 
     * @return Plugin class loader.
     */
    public PluginClassLoader getPluginClassLoader() {
        return pluginClassLoader;
    }

    /**
     * Gets plugin configuration.
     * 
     * @return Plugin configuration.
     */
    public AgentPluginConfig getPluginConfig() {
        return pluginConfig;
    }

    /**
     * Gets plugin configuration directory.
     * 
     * @return Plugin configuration directory.
     */
    public File getPluginDirectory() {
        return pluginDirectory;
    }

    /**
     * Sets plugin configuration.
     * 
     * @param pluginConfig Plugin configuration.
     */
    public void setPluginConfig(AgentPluginConfig pluginConfig) {
        this.pluginConfig = pluginConfig;
    }

    /**
     * Formats plugin configuration as string.
     * <p>
     * id_version, e.g. simon_1.0.
     * 
     * @return Formatted plugin Id and version.
     */
    public String toString() {
        // This needs a pluginConfig, which the constructor sets by parsing or setPluginConfig sets
        // later.
        return pluginConfig.getId() + "_" + pluginConfig.getVersion();
    }

    protected void finalize() throws Throwable {
        pluginDirectory = null;
        pluginClassLoader = null;
        pluginConfig = null;
        super.finalize();
    }

    /**
     * Creates plugin class loader.
     * 
     * @throws AgentPluginException Any error that occurred during reading plugin configuration.
     */
    private void createClassLoader() throws AgentPluginException {
        try {
            // The loader is built from the agent home, this plugin's absolute directory and the
            // agent's shared class loader. Any failure is wrapped in AgentPluginException.
            pluginClassLoader = ClassLoaderFactory.createPluginClassLoader(Agent.getInstance().getAgentHome(),
                    pluginDirectory.getAbsolutePath(), Agent.getInstance().getSharedClassLoader());
        } catch (Exception e) {
            throw new AgentPluginException("Failed to create PluginClassLoader.", e);
        }
    }

    /**
     * Parses plugin configuration.
     * 
     * @throws AgentPluginException Any error that occurred during reading plugin configuration.
     */
    private void parsePluginConfig() throws AgentPluginException {
        File configXML = new File(pluginDirectory, AgentPluginMBean.PLUGIN_CONFIG_XML);
        File configDTD = new File(pluginDirectory, AgentPluginMBean.PLUGIN_CONFIG_DTD);

        // Initialize digester for plugin configuration.
        Digester configDigester = null;
        try {
            configDigester = DigesterUtil.initDigester(configDTD, AgentPluginMBean.PLUGIN_DTD_PUBLIC_ID, new AgentPluginConfigRuleSet(),
                    pluginClassLoader);
        } catch (Exception e) {
            throw new AgentPluginException("Failed to init digester: " + configDTD.getAbsolutePath(), e);
        }

        // Parse plugin configuration.
        try {
            // Throwable is caught, so Errors raised while parsing are also wrapped in
            // AgentPluginException.
            pluginConfig = (AgentPluginConfig) DigesterUtil.parse(configDigester, configXML);
        } catch (Throwable t) {
            String msg = "Failed to parse XML: " + configXML.getAbsolutePath() + ". The file is probably corrupted. Please restore it from the backup.";
            throw new AgentPluginException(msg, t);
        } finally {
            // The digester is cleared whether parsing succeeds or fails.
            configDigester.clear();
        }
    }

    /**
     * Sets plugin class loader properties.
     */
    private void setClassLoaderInfo() {
        if (pluginClassLoader != null) {
            pluginClassLoader.setPluginName(pluginConfig.getId());
            pluginClassLoader.setPluginVersion(pluginConfig.getVersion());
        }
    }

    /**
     * Validates plugin configuration directory. The dependent plugin directories will not be validated.
     * 
     * @throws AgentPluginException
     */
    private void validateDirectoryStructure() throws AgentPluginException {
        // Check plugin configuration directory.
        if (!pluginDirectory.exists() || !pluginDirectory.isDirectory()) {
            // The message names only the last path element, not the full path.
            throw new AgentPluginException("Plugin directory not found: " + pluginDirectory.getName());
        }

        if (!pluginDirectory.canRead()) {
            throw new AgentPluginException("Plugin directory " + pluginDirectory.getName() + " is not readable.");
        }

        // Check plugin configuration file.
        File pluginConfigFile = new File(pluginDirectory, AgentPluginMBean.PLUGIN_CONFIG_XML);
        // A directory that carries the config file's name is rejected just as a missing file is.
        if (!pluginConfigFile.exists() || pluginConfigFile.isDirectory()) {
            throw new AgentPluginException(pluginDirectory.getName() + ": plugin configuration file " + AgentPluginMBean.PLUGIN_CONFIG_XML
                    + " not found. The plugin directory will be ignored.");
        }

        // Check plugin configuration DTD file.
        File pluginConfigDTD = new File(pluginDirectory, AgentPluginMBean.PLUGIN_CONFIG_DTD);
        if (!pluginConfigDTD.exists() || pluginConfigDTD.isDirectory()) {
            throw new AgentPluginException("Plugin configuration DTD file " + AgentPluginMBean.PLUGIN_CONFIG_DTD
                    + " not found. The plugin directory will be ignored.");
        }
    }

    /**
     * Validates the files referenced by the parsed plugin configuration. The dependent plugin
     * directories will not be validated.
     * 
     * @throws AgentPluginException
     */
    private void validateConfiguredFiles() throws AgentPluginException {
        if (pluginConfig != null) {
            // Check ARL configuration file if it exists.
            String arl = pluginConfig.getArlConfig();
            // With no arl-config attribute, no ARL file is needed. A given name is resolved inside
            // the plugin directory.
            if (arl != null) {
                File arlConfig = new File(pluginDirectory, arl);
                if (!arlConfig.exists() || arlConfig.isDirectory()) {
                    throw new AgentPluginException("ARL configuration file " + arl
                            + " not found. The plugin directory will be ignored.");
                }
            }

            // Check mbean descriptor XML file if it is model MBean.
            String mbeanType = pluginConfig.getMbeanType();
            // The type is compared ignoring case, so "model mbean" also needs a descriptor file.
            if (mbeanType != null && mbeanType.equalsIgnoreCase(AgentPluginMBean.TYPE_MODEL_MBEAN)) {
                String mbeanDescriptorXml = pluginConfig.getMbeanDescriptor();
                // With no descriptor attribute, the file is taken to be mbean-descriptor.xml in
                // the plugin directory.
                if (mbeanDescriptorXml == null) {
                    mbeanDescriptorXml = DEFAULT_MBEAN_DESCRIPTOR_XML;
                }
                File mbeanDescriptor = new File(pluginDirectory, mbeanDescriptorXml);
                if (!mbeanDescriptor.exists() || mbeanDescriptor.isDirectory()) {
                    throw new AgentPluginException("MBean descriptor XML file " + mbeanDescriptorXml
                            + " not found. The plugin directory will be ignored.");
                }
            }
        }
    }
}
