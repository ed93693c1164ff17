/*
 * Maps the service-config XML onto an AgentServiceConfig for Commons Digester. The root creates
 * the config, and each dependency, adaptor, properties, logger, appender and archive element
 * creates its own object, receives its attributes as bean properties and is handed to the object
 * beneath it on the digester stack when the element ends. Adaptors sit directly under the root,
 * with no wrapping element.
 */
package com.sybase.ua.config;

import org.apache.commons.digester.Digester;
import org.apache.commons.digester.RuleSetBase;

/**
 * The rule set the digester will use when parsing the agent config file.
 */

public class AgentServiceConfigRuleSet extends RuleSetBase
{

    /**
     * This method is quite simple, it just adds "rules" that will be evaluated when parsing the xml.
     */
    public void addRuleInstances(Digester digester)
    {
        // service-config rule
        digester.addObjectCreate("service-config", AgentServiceConfig.class);
        digester.addSetProperties("service-config", "name", "name");
        digester.addSetProperties("service-config", "version", "version");
        digester.addSetProperties("service-config", "id", "id");
        digester.addSetProperties("service-config", "class", "className");
        digester.addSetProperties("service-config", "provider-name", "providerName");
        digester.addSetProperties("service-config", "register-on-startup", "registerOnStartup");
        digester.addSetProperties("service-config", "arl-config", "arlConfig");
        digester.addSetProperties("service-config", "mbean-type", "mbeanType");
        digester.addSetProperties("service-config", "mbean-descriptor", "mbeanDescriptor");

        // dependency rule
        digester.addObjectCreate("service-config/dependencies/dependency", DependencyConfig.class);
        digester.addSetProperties("service-config/dependencies/dependency", "type", "type");
        digester.addSetProperties("service-config/dependencies/dependency", "id", "id");
        digester.addSetProperties("service-config/dependencies/dependency", "version", "version");
        // Auto-unregister settings are read per dependency here, onto DependencyConfig, rather
        // than from the root element as in the plugin rules.
        digester.addSetProperties("service-config/dependencies/dependency",
                "auto-unregister-when-not-referenced",
                "autoUnregisterWhenNotReferenced");
        digester.addSetProperties("service-config/dependencies/dependency",
                "auto-unregister-grace-period",
                "autoUnregisterGracePeriod");
        // AgentServiceConfig.addDependency appends without checking, so repeated dependency
        // elements all appear in the list.
        digester.addSetNext("service-config/dependencies/dependency", "addDependency");

        // adaptor rule
        digester.addObjectCreate("service-config/adaptor", AdaptorConfig.class);
        digester.addSetProperties("service-config/adaptor", "id", "id");
        digester.addSetProperties("service-config/adaptor", "class", "classname");
        digester.addRule("service-config/adaptor/set-property", new AdaptorSetPropertyRule());
        // Each adaptor is appended to the config's adaptor list in document order.
        digester.addSetNext("service-config/adaptor", "addAdaptor");

        // properties rule
        digester.addObjectCreate("service-config/properties", PropertiesConfig.class);
        digester.addRule("service-config/properties/set-property", new SetServicePropertyRule());
        // The PropertiesConfig built from the properties element replaces the default instance the
        // config starts with; its set-property children go through SetServicePropertyRule, a
        // different rule from the one the plugin rules use.
        digester.addSetNext("service-config/properties", "setProperties");

        // loggers
        digester.addObjectCreate("service-config/loggers/logger", LoggerConfig.class);
        digester.addSetProperties("service-config/loggers/logger", "name", "name");
        digester.addSetProperties("service-config/loggers/logger", "level", "level");
        digester.addSetProperties("service-config/loggers/logger", "additivity", "additivity");
        digester.addObjectCreate("service-config/loggers/logger/appender", AppenderConfig.class);
        digester.addSetProperties("service-config/loggers/logger/appender", "class", "classname");
        digester.addRule("service-config/loggers/logger/appender/set-property", new SetAppenderPropertyRule());
        // Appender end fires before logger end, so each logger holds all its appenders by the time
        // addLogger stores it under its name; a repeated name replaces the earlier logger.
        digester.addSetNext("service-config/loggers/logger/appender", "addAppender");
        digester.addSetNext("service-config/loggers/logger", "addLogger");

        // add archive rule
        digester.addObjectCreate("service-config/archives/archive", ArchiveConfig.class);
        digester.addSetProperties("service-config/archives/archive", "path", "path");
        // Only the archive path is kept, and a path already present is not added again.
        digester.addSetNext("service-config/archives/archive", "addArchive");

    }
}
