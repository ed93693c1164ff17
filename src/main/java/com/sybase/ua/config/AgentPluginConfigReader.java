package com.sybase.ua.config;

import com.sybase.ua.util.DigesterUtil;

import java.io.File;
import java.io.IOException;

import org.apache.commons.digester.Digester;

/**
 * Parses the agent plugin XML configuration.
 */

public class AgentPluginConfigReader
{
    /**
     * Parse the agent-plugin xml and create the AgentPluginConfig object from it.
     * 
     * @param configXml
     * @return The configuration of the agent plugin.
     */
    public static AgentPluginConfig read(File configXml) throws Exception
    {
        AgentPluginConfig config = new AgentPluginConfig();

        // These checks run before parsing so the error names the path and the reason, rather than
        // surfacing as a parser failure.
        if (!configXml.exists()) {
            throw new IOException("Configuration file does not exist: " + configXml.getAbsolutePath());
        }
        if (!configXml.isFile()) {
            throw new IOException(configXml.getAbsolutePath() + " is not a file.");
        }
        if (!configXml.canRead()) {
            throw new IOException("Do not have read access to file " + configXml.getAbsolutePath());
        }

        AgentPluginConfigRuleSet configRuleSet = null;

        // No validation needed ... no DTD
        Digester configDigester = new Digester();
        configRuleSet = new AgentPluginConfigRuleSet();
        configDigester.addRuleSet(configRuleSet);
        try {
            // Parse the XML
            config = (AgentPluginConfig) DigesterUtil.parse(configDigester, configXml);
        }
        catch (Throwable t) {
            // Any Throwable, errors included, is wrapped so the caller sees one Exception type
            // that carries the file path and the original cause.
            throw new Exception("Failed to parse XML: " + configXml.getAbsolutePath(), t);
        }
        finally {
            // Runs whether parsing succeeded or failed, so the digester's internal state is always
            // cleared.
            configDigester.clear();
        }

        return config;
    }

}
