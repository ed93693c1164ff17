package com.sybase.ua.config;

import java.io.File;

/**
 * ConfigManager.java
 * <p>
 * This class provides the manager for the agent or service config.
 * 
 *
 */
public class ConfigManager {

	/*
	 * Merges the properties of two AgentPluginConfig files.
	 */
  public static void mergeAgentPluginXML(
    File oldConfigFile, File newConfigFile, File mergedConfigFile) {

		 /*
    	The properties of the old config file are merged into the properties
    	of the new one, so that old values override new values with the same name.
    	Apart from the register-on-startup, enabled and offline flags nothing else is copied
    	across; everything else is obtained from the new config file. This is not a
    	full merge just a partial one so as to manage property changes only.
    	*/
		try {
			// read the old and new configs.
			AgentPluginConfig oldConfig = AgentPluginConfigReader.read(oldConfigFile);
			// Both files are fully read before anything is written, so a read failure leaves
			// mergedConfigFile untouched.
			AgentPluginConfig newConfig = AgentPluginConfigReader.read(newConfigFile);
			
			// merge the properties of the old config file into the new one.
			PropertiesConfig oldProps = oldConfig.getProperties();
			// Example: old {a=1, b=2} and new {b=5, c=6} merge to {a=1, b=2, c=6}; keys found only
			// in the old file are carried over too.
			PropertiesConfig newProps = newConfig.getProperties();
			//	Any existing values in old overwrite values 
			//	in the new, but all new keys with their values are left alone.
			newProps.getProperties().putAll(oldProps.getProperties());
			
			// synch other attributes of old config file to the new one.
			newConfig.setRegisterOnStartup(oldConfig.isRegisterOnStartup());
			newConfig.setEnabled(oldConfig.isEnabled());
			newConfig.setOffline(oldConfig.isOffline());

			// write out the merged config file
			AgentPluginConfigWriter writer = new AgentPluginConfigWriter(newConfig, null);
			writer.saveConfig(mergedConfigFile);
		} catch (Exception e) {
			// Any failure, checked or not, is wrapped in a RuntimeException that keeps the cause,
			// so callers need not declare exceptions.
			throw new RuntimeException("Error merging agent configuration", e);
		}
	}
	
	/*
	 * Merges the properties of two AgentServiceConfig files.
	 */
  public static void mergeServiceConfigXML(
    File oldConfigFile, File newConfigFile, File mergedConfigFile) {

		/*
		* The properties of the old config file are merged into the properties
		* of the new one, so that old values override new values with the same name.
		* Apart from the register-on-startup flag nothing else is copied across;
		* everything else is obtained from the new config file. This is not
		* a full merge just a partial one so as to manage property changes only.
		*/
		try {
			AgentServiceConfig oldConfig = AgentServiceConfigReader.read(oldConfigFile);
			// This is the same merge as mergeAgentPluginXML, but only register-on-startup is
			// carried over.
			AgentServiceConfig newConfig = AgentServiceConfigReader.read(newConfigFile);
			
			// merge the properties of the old config file into the new one.
			PropertiesConfig oldProps = oldConfig.getProperties();
			PropertiesConfig newProps = newConfig.getProperties();
			//	Any existing values in old overwrite values 
			//	in the new, but all new keys with their values are left alone.
			newProps.getProperties().putAll(oldProps.getProperties());

			// synch other attributes of old config file to the new one.
			newConfig.setRegisterOnStartup(oldConfig.isRegisterOnStartup());

			// write out the merged config file
			AgentServiceConfigWriter writer = new AgentServiceConfigWriter(newConfig, null);
			// serviceHome is null here because saveConfig(File) writes straight to
			// mergedConfigFile and never uses it.
			writer.saveConfig(mergedConfigFile);
		} catch (Exception e) {
			throw new RuntimeException("Error merging service configuration", e);
		}
	}
}
