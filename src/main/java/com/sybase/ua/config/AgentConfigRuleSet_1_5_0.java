/*
 * Registers Commons Digester rules that build an AgentConfig tree from an agent-config XML
 * document. The tree holds an AgentServicesConfig of AgentServiceConfig entries, each with its
 * AdaptorConfig children. Object-create rules push an object for each matched element,
 * set-properties rules copy XML attributes onto bean properties, and set-next rules attach each
 * finished child to the object below it on the stack.
 */
package com.sybase.ua.config;

import org.apache.commons.digester.Digester;
import org.apache.commons.digester.RuleSetBase;

/**
 * Defines specific rules for reading the agent config file.
 *
 */
public class AgentConfigRuleSet_1_5_0 extends RuleSetBase
{
	public AgentConfigRuleSet_1_5_0()
	{
	}

	public void addRuleInstances(Digester digester)
	{
		digester.addObjectCreate("agent-config", AgentConfig.class);
		digester.addSetProperties("agent-config", "version", "xmlVersion");
		
		// agent services subconfiguration
		digester.addObjectCreate("agent-config/agent-services", AgentServicesConfig.class);
		
		// Service level subconfiguration
		digester.addObjectCreate("agent-config/agent-services/service", AgentServiceConfig.class);
		digester.addSetProperties("agent-config/agent-services/service", "name", "name");
		digester.addSetProperties("agent-config/agent-services/service", "class", "className");
		digester.addSetProperties("agent-config/agent-services/service", "mbean-type", "mbeanType");
		digester.addSetProperties("agent-config/agent-services/service", "mbean-descriptor", "mbeanDescriptor");
		digester.addSetProperties("agent-config/agent-services/service", "arl-config", "arlConfig");
		
		digester.addRule("agent-config/agent-services/service/set-property", new ServiceSetPropertyRule_1_5_0());
		
		// Adaptor level subconfiguration
		digester.addObjectCreate ("agent-config/agent-services/service/adaptor",  AdaptorConfig.class);
		digester.addSetProperties("agent-config/agent-services/service/adaptor", "id", "id");
		digester.addSetProperties("agent-config/agent-services/service/adaptor", "class", "classname");

		// The property and value attributes of each nested set-property element are added to the
		// AdaptorConfig on top of the stack, which is the one created for the enclosing adaptor
		// element.
		digester.addRule("agent-config/agent-services/service/adaptor/set-property", new AdaptorSetPropertyRule_1_5_0());
		
		// Set-next fires when an element ends, so each adaptor joins its service before that
		// service is passed to addService.
		digester.addSetNext("agent-config/agent-services/service/adaptor", "addAdaptor");
		digester.addSetNext("agent-config/agent-services/service", "addService");

		digester.addSetNext("agent-config/agent-services", "setAgentServices");
		
	}

}
