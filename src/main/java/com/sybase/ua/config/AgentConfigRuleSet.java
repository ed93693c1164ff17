package com.sybase.ua.config;

import org.apache.commons.digester.Digester;
import org.apache.commons.digester.RuleSetBase;

/**
 * Defines specific rules for reading the agent config file.
 *
 */
public class AgentConfigRuleSet extends RuleSetBase
{
	public AgentConfigRuleSet()
	{
	}

	public void addRuleInstances(Digester digester)
	{
		// Only the root element and its version are read. Agent services are ignored, so
		// getAgentServices stays null.
		digester.addObjectCreate("agent-config", AgentConfig.class);
		digester.addSetProperties("agent-config", "version", "xmlVersion");
	}

}
