package com.sybase.ua.config;

import com.sybase.ua.util.FileUtil;
import com.sybase.ua.util.jdom.JDomUtil;

import java.io.File;
import java.io.IOException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jdom.Document;
import org.jdom.Element;

/**
 * Class for creating and saving an agent's XML configuration file.
 *
 */
public class AgentConfigWriter
{
    private final AgentConfig agentConfig;
    /**
     * The config file is always serviceHome/conf/agent-config.xml.
     */
    private final File serviceHome;
    
    private static final Log log = LogFactory.getLog(AgentConfigWriter.class);
    
    /**
     * Constructor
     * 
     * @param agentConfig the configuration representation to use for generating XML
     * @param serviceHome the folder whose "conf" subfolder holds the config file
     */
    public AgentConfigWriter(final AgentConfig agentConfig, final File serviceHome)
    {
    	this.agentConfig = agentConfig;
        this.serviceHome = serviceHome;
    }
    
    
    /**
     * Generates the configured agent config XML document based on the agent
     * configuration and returns it as a string.
     * 
     * @return XML representation of an agent configuration
     * @throws IOException error generating XML
     */
    public String getConfigAsXML()
    throws IOException
    {
        // Create new JDOM document and attach empty root element
        Document doc = new Document();
        // Only the root element and its version attribute are written. The agent services
        // aggregate is not serialized here.
        Element root = new Element("agent-config");
		doc.addContent(root);

		// set the root version attribute
		String xmlVersion = agentConfig.getXmlVersion();
		root.setAttribute("version", xmlVersion);

        // Must match the encoding passed to writeFile in saveConfig, or the declared and actual
        // encodings differ.
        String xml = JDomUtil.toString(doc, "ISO-8859-1");
        return xml;
    }
    
    
    /**
     * Persists the agent configuration to the XML configuration file.
     * 
     * @param backupExtension the extension to use for existing backup files
     * @throws IOException if there was an error
     */
    public void saveConfig(final String backupExtension)
    throws IOException
    {    	
        File configDir = new File(this.serviceHome, "conf");
       	File configFile = new File(configDir, "agent-config.xml");

    	// The backup is taken before writing. A backup failure throws before the file is touched.
    	FileUtil.versionedBackup(configFile, backupExtension);
    	log.debug("Config file successfuly backed up: " + configFile.getAbsolutePath());

        String xmlString = getConfigAsXML();
    	try 
    	{
    		FileUtil.writeFile(xmlString, configFile, false, "ISO-8859-1");
    		log.debug("Saved agent config: " + configFile.getAbsolutePath());
		} 
    	catch (IOException e) 
    	{
    		// A permission-denied failure only logs a warning and returns normally, so the caller
    		// sees no error.
    		if (e.toString().toLowerCase().indexOf("permission denied") >= 0) 
			{
				// Agent Config file has been set to READ ONLY
				log.warn("Unable to write to the read-only config file: "
						+ configFile.getAbsolutePath());
			}
			else
			{
				// Some other error saving config occurred
				log.error(e.toString());
				throw e;
			}
    	}
    }
    
}
