/*
 * Reads a service-config XML file into an AgentServiceConfig: it checks that the path is an
 * existing, readable file, builds a digester from the DTD beside that file and
 * AgentServiceConfigRuleSet, then parses. Each failure surfaces as an exception naming the file.
 */
package com.sybase.ua.config;

import com.sybase.ua.util.DigesterUtil;

import java.io.File;
import java.io.IOException;

import org.apache.commons.digester.Digester;

/**
 * Agent Service configuration parser.
 */

public class AgentServiceConfigReader
{

    /**
     * Parse the <service-config> XML configuration.
     * 
     * @param configXml
     *            The XML file.
     * @return The config bean.
     * @throws Exception
     */
    public static AgentServiceConfig read(File configXml) throws Exception
    {
        // This instance is only a placeholder; the parse result replaces it, and any failure
        // throws instead of returning it.
        AgentServiceConfig config = new AgentServiceConfig();

        if (!configXml.exists()) {
            throw new IOException("Configuration file does not exist: " + configXml.getAbsolutePath());
        }
        if (!configXml.isFile()) {
            throw new IOException(configXml.getAbsolutePath() + " is not a file.");
        }
        if (!configXml.canRead()) {
            throw new IOException("Do not have read access to file " + configXml.getAbsolutePath());
        }

        // Validate against agent-config.dtd
        Digester configDigester = null;
        // The DTD is looked up in the same directory as the configuration file.
        File dtd = new File(configXml.getParentFile(), "agent-config.dtd");
        String dtdPublicId = "-//simon.sybase.com//DTD UnifiedAgent Configuration 1.0//EN";
        try {
            configDigester = DigesterUtil.initDigester(dtd, dtdPublicId, new AgentServiceConfigRuleSet());
        }
        catch (Exception e) {
            throw new Exception("Failed to initialize digester: " + dtd.getAbsolutePath(), e);
        }
        // This block is reached only after the digester was built, so the finally clause never
        // clears a null digester.
        try {
            // Parse the XML
            config = (AgentServiceConfig) DigesterUtil.parse(configDigester, configXml);
        }
        catch (Throwable t) {
            throw new Exception("Failed to parse XML: " + configXml.getAbsolutePath(), t);
        }
        finally {
            configDigester.clear();
        }

        return config;
    }

}
