package com.sybase.ua.config;

import com.sybase.ua.util.FileUtil;
import com.sybase.ua.util.jdom.JDomUtil;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.jdom.Document;
import org.jdom.Element;

/**
 * Builds XML using the same element and attribute names that AgentPluginConfigRuleSet reads, so a
 * saved file can be parsed back.
 */
public class AgentPluginConfigWriter
{
    private final AgentPluginConfig pluginConfig;

    private final File pluginHome;

    /**
     * Simple constructor.
     */
    public AgentPluginConfigWriter(AgentPluginConfig pluginConfig, File pluginHome)
    {
        this.pluginConfig = pluginConfig;
        this.pluginHome = pluginHome;
    }

    /**
     * Get the configuration as an XML string.
     * 
     * @return The XML string representation of this plugin's configuration.
     */
    public String getConfigAsXML() throws IOException
    {
        Document doc = new Document();

        // create <agent-plugin>
        Element root = new Element("agent-plugin");
        doc.addContent(root);

        // <agent-plugin name="" version="" id="" class=""
        // provider-name="" register-on-startup="true|false"
        // enabled="true|false" mbean-type="" mbean-descriptor=""
        // auto-register="true|false" auto-unregister="true|false" auto-unregister-grace-period="" offline="true|false">
        root.setAttribute("name", this.pluginConfig.getName());
        root.setAttribute("version", this.pluginConfig.getVersion());
        root.setAttribute("id", this.pluginConfig.getId());
        root.setAttribute("class", this.pluginConfig.getClassName());
        root.setAttribute("provider-name", this.pluginConfig.getProviderName());
        root.setAttribute("register-on-startup", this.pluginConfig.isRegisterOnStartup() ? "true" : "false");
        root.setAttribute("enabled", this.pluginConfig.isEnabled() ? "true" : "false");
        // Optional attributes are left out when null, so reading the file back restores the field
        // defaults, e.g. "Standard MBean" for mbean-type.
        if (this.pluginConfig.getMbeanType() != null) {
            root.setAttribute("mbean-type", this.pluginConfig.getMbeanType());
        }
        if (this.pluginConfig.getMbeanDescriptor() != null) {
            root.setAttribute("mbean-descriptor", this.pluginConfig.getMbeanDescriptor());
        }
        if (this.pluginConfig.getArlConfig() != null) {
            root.setAttribute("arl-config", this.pluginConfig.getArlConfig());
        }
        root.setAttribute("auto-register", this.pluginConfig.isAutoRegister() ? "true" : "false");

        root.setAttribute("auto-unregister", this.pluginConfig.isAutoUnregister() ? "true" : "false");
        // Always written, so rereading gives the stored number rather than the default.
        root.setAttribute("auto-unregister-grace-period", Integer.valueOf(this.pluginConfig
                .getAutoUnregisterGracePeriod()).toString());

        root.setAttribute("offline", this.pluginConfig.isOffline() ? "true" : "false");

        // create <dependencies> and its "dependency" children
        Element depsEle = new Element("dependencies");
        // The dependencies element is emitted even when there are no dependencies.
        root.addContent(depsEle);
        List<DependencyConfig> deps = this.pluginConfig.getDependencies();
        if (deps != null) {
            // <dependency type="" id="" version="" directory="" />
            Iterator<DependencyConfig> it = deps.iterator();
            while (it.hasNext()) {
                DependencyConfig depConf = it.next();
                Element depEle = new Element("dependency");
                depsEle.addContent(depEle);
                // set the attributes of the dependency
                String type = depConf.getType();
                String id = depConf.getId();
                String ver = depConf.getVersion();
                String dir = depConf.getDirectory();
                depEle.setAttribute("type", type);
                depEle.setAttribute("id", id);
                depEle.setAttribute("version", ver);
                // A blank directory is not written, so it reads back as null. getDependency then
                // treats it differently from the original blank string.
                if ((dir != null) && (!dir.trim().equals(""))) {
                    depEle.setAttribute("directory", dir);
                }
            }
        }

        // create <properties> and its "set-property" children
        Element properties = new Element("properties");
        // Always emitted. On reading, an empty element still creates a fresh PropertiesConfig
        // through setProperties.
        root.addContent(properties);
        PropertiesConfig propsConfig = pluginConfig.getProperties();
        Map<String, Object> persistentProps = propsConfig != null ? propsConfig.getProperties() : null;
        if ((persistentProps != null) && (!persistentProps.isEmpty())) {
            // set-property property="" value=""
            Iterator<Entry<String, Object>> propsIt = persistentProps.entrySet().iterator();
            while (propsIt.hasNext()) {
                Entry<String, Object> prop = propsIt.next();
                Object value = prop.getValue();
                // Properties with null values are not written, so they are absent after a save and
                // reload.
                if (value != null) {
                    String stringValue = null;
                    // "[C" is the JVM class name of char[]. toString on an array gives its type
                    // and hash code rather than its contents, so the characters are copied into a
                    // String instead.
                    if (value.getClass().getName().equals("[C")) {
                        stringValue = new String((char[]) value);
                    } else {
                        stringValue = value.toString();
                    }
                    Element setProp = new Element("set-property");
                    properties.addContent(setProp);
                    setProp.setAttribute("property", prop.getKey());
                    setProp.setAttribute("value", stringValue);
                }
            }
        }

        // get the xml configuration of the log4j settings
        if (pluginConfig != null) {
            Map<String, LoggerConfig> loggers = pluginConfig.getLoggers();
            // The loggers element is built by AgentServiceConfigWriter, shared with service
            // configurations, and omitted when it returns null.
            Element loggerEle = AgentServiceConfigWriter.createLoggersDom(loggers);
            if (loggerEle != null) {
                root.addContent(loggerEle);
            }
        }

        // Get the configuration of external archives for this plugin and
        // create a dom out of it.
        if (pluginConfig != null) {
            List<String> externalArchives = pluginConfig.getExternalArchives();
            Element externalArchivesEle = createExternalArchivesDom(externalArchives);
            if (externalArchivesEle != null) {
                root.addContent(externalArchivesEle);
            }
        }

        // create a String from the JDOM "document"
        String xmlString = JDomUtil.toString(doc, "ISO-8859-1");
        return xmlString;
    }

    /**
     * Save the configuration to the agent plugin XML configuration file.
     * 
     * @throws IOException
     */
    public void saveConfig(File configXml) throws IOException
    {
        // no need to worry about backing up the file, if needed, backup the file before calling this method
        String xmlString = getConfigAsXML();
        FileUtil.writeFile(xmlString, configXml, false, "ISO-8859-1");
    }

    /**
     * Save the agent plugin configuration to the agent plugin XML configuration file. Also, this method does a
     * current-to-backup file copy for the configuration file.
     * 
     * @param versionedExt
     *            the extension used for the versioned backup
     * @throws IOException
     */
    public void saveConfig(String versionedExt) throws IOException
    {
        // Back up the current config xml before overwriting it
        File pluginXml = new File(pluginHome, "agent-plugin.xml");
        // The backup is taken first. The XML is then built, and the file is written only after
        // building succeeds, so a failure while building leaves the current file in place.
        FileUtil.versionedBackup(pluginXml, versionedExt);

        String xmlString = getConfigAsXML();
        FileUtil.writeFile(xmlString, pluginXml, false, "ISO-8859-1");
    }

    /**
     * Create a JDom element out of the List of external archives.
     * 
     * @param externalArchivesList
     * @return the archives element, or null if there are no external archives
     */
    private Element createExternalArchivesDom(List<String> externalArchivesList)
    {
        // No archives element is written when the list is empty. Reading such a file back still
        // yields the default empty list.
        if ((externalArchivesList == null) || externalArchivesList.isEmpty()) {
            return null;
        }
        Element externalArchivesEle = new Element("archives");

        // Create an element for each external archive.
        Iterator<String> it = externalArchivesList.iterator();
        while (it.hasNext()) {
            Element externalArchiveEle = new Element("archive");
            String externalArchive = it.next();
            externalArchiveEle.setAttribute("path", externalArchive);
            externalArchivesEle.addContent(externalArchiveEle);
        }
        return externalArchivesEle;
    }
}
