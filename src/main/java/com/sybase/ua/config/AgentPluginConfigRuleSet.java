/*
 * Maps the agent-plugin XML onto an AgentPluginConfig for Commons Digester. The root element
 * creates the config, and each nested dependency, properties, logger, appender and archive element
 * creates its own object, gets its attributes copied onto bean properties, and is handed to its
 * parent through addSetNext when the element ends. Unlike the service rules, enabled,
 * auto-register, offline and the auto-unregister settings are attributes of the root element
 * itself.
 */
package com.sybase.ua.config;

import org.apache.commons.digester.Digester;
import org.apache.commons.digester.RuleSetBase;

/**
 * The rule set the digester will use when parsing the agent plugin configuration file. This is very similar to the
 * AgentServiceConfigRuleSet.
 */

public class AgentPluginConfigRuleSet extends RuleSetBase
{
    /**
     * This method is quite simple, it just adds "rules" that will be evaluated when parsing the xml.
     */
    public void addRuleInstances(Digester digester)
    {
        // agent plugin rule
        digester.addObjectCreate("agent-plugin", AgentPluginConfig.class);
        // Hyphenated XML attribute names map to camel-case bean properties, and for boolean or int
        // properties such as register-on-startup or auto-unregister-grace-period the attribute
        // text is converted to the property type.
        digester.addSetProperties("agent-plugin", "name", "name");
        digester.addSetProperties("agent-plugin", "version", "version");
        digester.addSetProperties("agent-plugin", "id", "id");
        digester.addSetProperties("agent-plugin", "class", "className");
        digester.addSetProperties("agent-plugin", "provider-name", "providerName");
        digester.addSetProperties("agent-plugin", "register-on-startup", "registerOnStartup");
        digester.addSetProperties("agent-plugin", "enabled", "enabled");
        digester.addSetProperties("agent-plugin", "arl-config", "arlConfig");
        digester.addSetProperties("agent-plugin", "mbean-type", "mbeanType");
        digester.addSetProperties("agent-plugin", "mbean-descriptor", "mbeanDescriptor");
        digester.addSetProperties("agent-plugin", "auto-register", "autoRegister");
        digester.addSetProperties("agent-plugin", "offline", "offline");
        digester.addSetProperties("agent-plugin", "auto-unregister", "autoUnregister");
        digester.addSetProperties("agent-plugin", "auto-unregister-grace-period", "autoUnregisterGracePeriod");

        // dependency rule
        digester.addObjectCreate("agent-plugin/dependencies/dependency", DependencyConfig.class);
        digester.addSetProperties("agent-plugin/dependencies/dependency", "type", "type");
        digester.addSetProperties("agent-plugin/dependencies/dependency", "id", "id");
        digester.addSetProperties("agent-plugin/dependencies/dependency", "version", "version");
        digester.addSetProperties("agent-plugin/dependencies/dependency", "directory", "directory");
        // When a dependency element ends, its DependencyConfig goes to
        // AgentPluginConfig.addDependency, which drops it if an existing entry matches on type
        // (ignoring case), id, version and directory.
        digester.addSetNext("agent-plugin/dependencies/dependency", "addDependency");

        // properties rule
        digester.addObjectCreate("agent-plugin/properties", PropertiesConfig.class);
        digester.addRule("agent-plugin/properties/set-property", new SetPropertyRule());
        // The PropertiesConfig built here replaces the one the config was constructed with.
        digester.addSetNext("agent-plugin/properties", "setProperties");

        // loggers
        digester.addObjectCreate("agent-plugin/loggers/logger", LoggerConfig.class);
        digester.addSetProperties("agent-plugin/loggers/logger", "name", "name");
        digester.addSetProperties("agent-plugin/loggers/logger", "level", "level");
        digester.addSetProperties("agent-plugin/loggers/logger", "additivity", "additivity");
        digester.addObjectCreate("agent-plugin/loggers/logger/appender", AppenderConfig.class);
        digester.addSetProperties("agent-plugin/loggers/logger/appender", "class", "classname");
        digester.addRule("agent-plugin/loggers/logger/appender/set-property", new SetAppenderPropertyRule());
        // Appenders attach to their logger as each appender ends, so the logger is complete when
        // it is added at its own end; a later logger with the same name replaces the earlier one.
        digester.addSetNext("agent-plugin/loggers/logger/appender", "addAppender");
        digester.addSetNext("agent-plugin/loggers/logger", "addLogger");

        // add archive rule
        digester.addObjectCreate("agent-plugin/archives/archive", ArchiveConfig.class);
        digester.addSetProperties("agent-plugin/archives/archive", "path", "path");
        // addArchive keeps only the path and skips a path already listed.
        digester.addSetNext("agent-plugin/archives/archive", "addArchive");

    }
}
