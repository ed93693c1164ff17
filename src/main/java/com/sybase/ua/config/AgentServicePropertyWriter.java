package com.sybase.ua.config;

import java.io.File;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class is a simple utility to open an existing agent service-config.xml file, add a specified
 * service property, and resave the file after making a backup with a ".bak" extension.
 * Note that if the given property key already exists, its value will be overwritten.
 */
public class AgentServicePropertyWriter {

	/**
	 * This is the directory holding service-config.xml; the file is read from here and written
	 * back to the same place.
	 */
	private final File serviceHome;
	private final String propKey;
	private final String propValue;
	
	/**
	 * This is passed to FileUtil.versionedBackup before the file is rewritten.
	 */
	private final String backupExtension = "bak";
	
	private static final Log log = LogFactory.getLog(AgentServicePropertyWriter.class);
	
	/**
	 * Main entry point.
	 * @param args
	 */
	static public final void main (String[] args) {
		
		// Validate the command line.
		if (args.length < 3) {
			// With fewer than three arguments, only the usage is logged; extra arguments are
			// ignored.
			log.error("Usage: java AgentServicePropertyWriter <serviceHome> <propertyKey> <propertyValue>"); //$NON-NLS-1$
			return;
		}
		File serviceHome = new File(args[0]);
		String propKey = args[1];
		String propValue = args[2];
		
		AgentServicePropertyWriter propWriter = new AgentServicePropertyWriter(serviceHome, propKey, propValue);
		// Update the in-memory service config.
		try {
			propWriter.update();
		} catch (Exception e) {
			// Failures are logged, not rethrown, so main returns normally; the stack trace is
			// included only when debug logging is on.
			if (log.isDebugEnabled()) {
				log.error(e.toString(), e);				
			} else {
				log.error(e.toString());				
			}
		}
		return;
	}
	
	
	/**
	 * Constructor.
	 * @param serviceHome		The directory containing the service-config.xml.
	 * @param propKey			The property key to add/update.
	 * @param propValue			The property value.
	 */
	public AgentServicePropertyWriter (File serviceHome, String propKey, String propValue) {

		this.serviceHome = serviceHome;
		this.propKey = propKey;
		this.propValue = propValue;
	}
	
	/**
	 * Updates the property in the service config in memory, and then saves it to disk.
	 * @throws Exception
	 */
	public void update() throws Exception {
		
		// load the agent service configuration xml to an in-memory AgentServiceConfig
		File configXml = new File(serviceHome, "service-config.xml");
		// The existing file is read first, so every other setting is kept and only this one
		// property changes.
		AgentServiceConfig config = AgentServiceConfigReader.read(configXml);
		
		// Update with new settings.
		PropertiesConfig props = config.getProperties();
		// This changes only the in-memory config; nothing reaches disk until saveConfig below.
		props.addProperty(this.propKey, this.propValue);
		
		log.debug("Updated property " + this.propKey + ", new value: " + this.propValue); //$NON-NLS-1$ //$NON-NLS-2$
		
		// Save the file
		AgentServiceConfigWriter configWriter = new AgentServiceConfigWriter(config, configXml.getParentFile());
		// The parent of configXml is serviceHome, so the save targets the same file that was read,
		// after a backup.
		configWriter.saveConfig(this.backupExtension);
	}

}
