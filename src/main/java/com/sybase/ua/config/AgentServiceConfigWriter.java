package com.sybase.ua.config;

import com.sybase.ua.util.FileUtil;
import com.sybase.ua.util.jdom.JDomUtil;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.jdom.Document;
import org.jdom.Element;

/**
 * A simple utility class to convert an AgentServiceConfig bean's contents to
 * XML.
 *
 *
 */
public class AgentServiceConfigWriter {

	/**
	 * The bean is read again on every call to getConfigAsXML, so changes made to it after
	 * construction show up in the next save.
	 */
	private final AgentServiceConfig serviceConfig;
	//	The service home is the location of the config file to be written.
	private final File serviceHome;
	
	
	/**
	 * Constructor.
	 * @param serviceConfig
	 * @param serviceHome
	 */
	public AgentServiceConfigWriter (AgentServiceConfig serviceConfig, File serviceHome){
		this.serviceConfig = serviceConfig;
		// serviceHome is used only by saveConfig(String); callers that write through
		// saveConfig(File) may pass null, as ConfigManager does.
		this.serviceHome = serviceHome;
	}

	/**
	 * Gets the configuration as an XML string.
	 * @return
	 * @throws IOException
	 */
	public String getConfigAsXML()
	throws IOException {

		// A fresh document is built on every call, in a fixed order: root attributes,
		// dependencies, properties, adaptors, loggers, then archives.
		Document doc = new Document();
		Element root = new Element("service-config");
		doc.addContent(root);
		root.setAttribute("id", serviceConfig.getId());
		
		/*
		 * Set the version to a default value if the current value is null or an
		 * empty string.
		 */
		String version = serviceConfig.getVersion();
		// A blank or whitespace-only version is written as "1.5.0", so the root always carries a
		// version attribute.
		if (version == null || version.trim().equals("")){
			version = "1.5.0";
		}
		root.setAttribute("version", version);
		
		root.setAttribute("name", serviceConfig.getName());
		root.setAttribute("class", serviceConfig.getClassName());
		
		
		String provider = serviceConfig.getProviderName();
		/*
		 * Set the provider to a default value if the current value is null or an
		 * empty string.
		 */
		if (provider == null || provider.trim().equals("")){
			provider = "Example Vendor Corp.";
		}
		root.setAttribute("provider-name", provider);
		
		// The flag is written as the text "true" or "false".
		String registerOnStartupStr = new Boolean(serviceConfig.isRegisterOnStartup()).toString();
		root.setAttribute("register-on-startup", registerOnStartupStr);
		
		root.setAttribute("mbean-type", serviceConfig.getMbeanType());
		
		// Optional attributes are left out entirely when null rather than written as empty
		// strings.
		if (serviceConfig.getMbeanDescriptor() != null) {
			root.setAttribute("mbean-descriptor", serviceConfig.getMbeanDescriptor());
		}
		
		if (serviceConfig.getArlConfig() != null) {
			root.setAttribute("arl-config", serviceConfig.getArlConfig());
		}
		
		// Dependencies
		Element dependenciesEle = new Element("dependencies");
		// The dependencies element is always written, even when the list is null or empty.
		root.addContent(dependenciesEle);
		List<DependencyConfig> dependencies = serviceConfig.getDependencies();
		if (dependencies != null) {
			for (DependencyConfig dependencyConfig : dependencies) {
				Element dependencyEle = new Element("dependency");
				dependenciesEle.addContent(dependencyEle);
				String type = dependencyConfig.getType();
				String id = dependencyConfig.getId();
				String ver = dependencyConfig.getVersion();
				boolean autoUnregisterWhenNotReferenced = dependencyConfig.isAutoUnregisterWhenNotReferenced();
				int gracePeriod = dependencyConfig.getAutoUnregisterGracePeriod();
				dependencyEle.setAttribute("type", type);
				dependencyEle.setAttribute("id", id);
				dependencyEle.setAttribute("version", ver);
				dependencyEle.setAttribute("auto-unregister-when-not-referenced", new Boolean(autoUnregisterWhenNotReferenced).toString());
				// Written as decimal text, e.g. the default grace period of 30 becomes "30".
				dependencyEle.setAttribute("auto-unregister-grace-period", new Integer(gracePeriod).toString());
			}
		}
		
		
		// Add properties
		Element propertiesEle = new Element("properties");
		// The properties element is always written; a key whose value is null is dropped from the
		// output.
		root.addContent(propertiesEle);

		for (String prop : serviceConfig.getProperties().getProperties().keySet()) {
			Object value = serviceConfig.getProperties().getProperties().get(prop);
			if (value != null) {			
				//	Values can be char arrays.
				String stringValue = null;
				// "[C" is the runtime class name of char[], whose toString gives an identity
				// string, not the characters; e.g. {'a','b'} is written as "ab".
				if (value.getClass().getName().equals("[C")) {
					stringValue = new String((char[])value);
				} else {
					stringValue = value.toString();
				}
				
				Element setPropEle = new Element("set-property");
				propertiesEle.addContent(setPropEle);
				setPropEle.setAttribute("property", prop);
				setPropEle.setAttribute("value", stringValue);
			}
		}
		
		// Add the adaptors
		List<AdaptorConfig> adaptorConfigs = serviceConfig.getAdaptors();
		// Each adaptor becomes its own element directly under the root, with no wrapping element.
		if (adaptorConfigs != null && !adaptorConfigs.isEmpty()) {
			
			// For each adaptor 			
			for (AdaptorConfig adaptorConfig : adaptorConfigs) {
				
				// Add the adaptor
				String adaptorid = adaptorConfig.getId();
				String classname = adaptorConfig.getClassname();
				Element adaptorEle = new Element("adaptor");
				adaptorEle.setAttribute("id", adaptorid);
				adaptorEle.setAttribute("class", classname);
				root.addContent(adaptorEle);

				// Add all the properties assigned to the adaptor
				Properties adaptorProps = adaptorConfig.getProperties();
				for (Object key : adaptorProps.keySet()) {
					// Adaptor property keys and values are cast to String, so a non-String entry
					// fails with ClassCastException.
					String propName = (String) key;
					String propValue = (String) adaptorProps.get(propName);
					
					Element setPropEle = new Element("set-property");
					adaptorEle.addContent(setPropEle);
					setPropEle.setAttribute("property", propName);
					setPropEle.setAttribute("value", propValue);
				}
			}
		}

		if (serviceConfig != null){
			Map<String, LoggerConfig> loggers = serviceConfig.getLoggers();
			// The loggers element is added only when at least one logger exists.
			Element loggersEle = createLoggersDom(loggers);
			if (loggersEle != null){
				root.addContent(loggersEle);
			}
		}

		if (serviceConfig != null){
			List<String> externalArchives = serviceConfig.getExternalArchives();
			Element archivesEle = createExternalArchivesDom(externalArchives);
			if (archivesEle != null){
				root.addContent(archivesEle);
			}
		}
		
		// The same encoding name is used when the file is written in both saveConfig methods.
		String xml = JDomUtil.toString(doc, "ISO-8859-1");

		return xml;
	}

	/**
	 * Save the service configuration to a file.
	 * @param configFile 				The file where the config will be written.
	 * @throws IOException
	 */
	public void saveConfig(File configFile)
	throws IOException {

		// No backup is made here, unlike saveConfig(String).
		FileUtil.writeFile(getConfigAsXML(), configFile, false, "ISO-8859-1");

	}
	
	/**
	 * Save the service configuration.
	 * A backup of the original service-config.xml is made using the given extension.
	 * @param backupExtension		The extension to be appended to the original .xml file.
	 * @throws IOException
	 */
	public void saveConfig(String backupExtension)
	throws IOException {
		
		// The file name is fixed, so serviceHome must be non-null on this path.
		File configFile = new File(this.serviceHome, "service-config.xml");

		// The backup is taken before the XML is built, so the original file is kept even if
		// building or writing fails.
		FileUtil.versionedBackup(configFile, backupExtension);

		String xmlString = this.getConfigAsXML();

		FileUtil.writeFile(xmlString, configFile, false, "ISO-8859-1");

	}
	
	
	/**
	 * This method creates Dom fragment containing the loggers declared by this service.
	 * @param loggers The loggers from the ServiceConfig.
	 * @return the loggers element, or null if there are no loggers
	 */
	public static Element createLoggersDom(Map<String, LoggerConfig> loggers) {
		
		// A null or empty map returns null, so callers omit the loggers element altogether.
		if (loggers == null || loggers.isEmpty()){
			return null;
		}

		Element loggersEle = new Element("loggers");

		// Map keys are not written; each logger's name comes from its LoggerConfig.
		for (Map.Entry<String, LoggerConfig> entry : loggers.entrySet()) {
			LoggerConfig loggerConfig = entry.getValue();
			
			String loggerName = loggerConfig.getName();
			String loggerLevel = loggerConfig.getLevel();
			
			// A logger without a name is skipped together with all its appenders.
			if (loggerName == null){
				continue;
			}
			Element loggerEle = new Element("logger");
			loggerEle.setAttribute("name", loggerName);
			// With no level, an additive logger gets no level attribute, while a non-additive one
			// gets "OFF".
			if (loggerLevel != null){
				loggerEle.setAttribute("level", loggerLevel);
			} else {
				if (!loggerConfig.isAdditivity()){
					// no level and not additive: switch the logger off
					loggerEle.setAttribute("level", "OFF");
				}
			}
			// <logger name="ConnectionPoolManager" level="INFO"/>
			loggerEle.setAttribute("additivity", Boolean.toString(loggerConfig.isAdditivity()));

			// The logger is attached before its appenders are read, so a logger with no appenders
			// is still written.
			loggersEle.addContent(loggerEle);

			List<AppenderConfig> appenders = loggerConfig.getAppenders();
			if (appenders == null || appenders.isEmpty()){
				continue;
			}

			for (AppenderConfig appender : appenders) {
				String classname = appender.getClassname();
				
				Element appenderEle = new Element("appender");
				// A null classname, name, value or type is omitted rather than written as an empty
				// attribute.
				if (classname != null){
					appenderEle.setAttribute("class", classname);
				}
				loggerEle.addContent(appenderEle);
				
				List<PropertyConfig> props = appender.getProperties();
				for (PropertyConfig prop : props) {
					String propName = prop.getName();
					String propValue = prop.getValue();
					String propType = prop.getType();
					
					Element propEle = new Element("set-property");
					appenderEle.addContent(propEle);

					if (propName != null){
						propEle.setAttribute("property", propName);
					}
					
					if (propValue != null){
						propEle.setAttribute("value", propValue);
					}
					if (propType != null){
						propEle.setAttribute("type", propType);
					}
					
				}			
			}
		}
		
		return loggersEle;
	}
	
	
	/**
	 * This method creates Dom fragment containing the external archives declared by this service.
	 * @param externalArchivesList The list of external archives from the ServiceConfig.
	 * @return the archives element, or null if there are no archives
	 */
	private Element createExternalArchivesDom(List<String> externalArchivesList) {
		
		// Returns null for a null or empty list, so no empty archives element is written.
		if (externalArchivesList == null || externalArchivesList.isEmpty()){
			return null;
		}

		Element archivesEle = new Element("archives");

		for (String archive : externalArchivesList) {
			Element archiveEle = new Element("archive");
			
			archiveEle.setAttribute("path", archive);
			archivesEle.addContent(archiveEle);
		}
		
		return archivesEle;
	}

}
