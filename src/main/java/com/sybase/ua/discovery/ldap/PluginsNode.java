package com.sybase.ua.discovery.ldap;

import com.sybase.ua.PluginInfo;
import com.sybase.ua.util.ldap.LDAPNode;

import java.util.ArrayList;
import java.util.List;

import javax.naming.Binding;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;

/**
 * Plugins node in discovery registy.
 */
public class PluginsNode extends LDAPNode {
	/**
	 * The common name for plugins node.
	 */
	public static final String COMMON_NAME = "plugins";

	/**
	 * Finds the plugins node from the agent node.
	 * 
	 * @param agentNode
	 *            the agent node to start with
	 * @return the plugins node
	 * @exception NamingException
	 *                if an error occurs
	 */
	public static DirContext findPluginsNode(DirContext agentNode) throws NamingException {
		// Looked up relative to the agent as "cn=plugins"; if absent, a NamingException is thrown.
		DirContext pluginsNode = (DirContext) agentNode.lookup("cn=" + COMMON_NAME);

		return pluginsNode;
	}

	/**
	 * Restores the plugin information from the plugins node.
	 * 
	 * @param pluginsNode
	 *            the plugin node
	 * @return the list of plugin information objects
	 * @exception NamingException
	 *                if an error occurs
	 */
	public static List<PluginInfo> restorePluginInfos(DirContext pluginsNode) throws NamingException {
		List<PluginInfo> pluginInfos = new ArrayList<PluginInfo>(1);

		NamingEnumeration<Binding> children = pluginsNode.listBindings("");
		// One unreadable plugin aborts the whole list with a NamingException. Order follows
		// listBindings.
		while (children.hasMore()) {
			Binding binding = children.next();
			DirContext pluginNode = (DirContext) binding.getObject();

			PluginInfo pluginInfo = PluginNode.restorePluginInfo(pluginNode);

			if (pluginInfo != null) {
				pluginInfos.add(pluginInfo);
			}
		}

		return pluginInfos;
	}

	/**
	 * Constructs a plugins node.
	 * 
	 * @param pluginsNodeCn
	 *            the common name for the plugins node
	 * @param pluginsNodeDn
	 *            the distinguished name for the plugins node
	 * @param ctx
	 *            the parent directory context
	 */
	public PluginsNode(String pluginsNodeCn, String pluginsNodeDn, DirContext ctx) {
		// Only the container; each plugin is a PluginNode child.
		super(pluginsNodeCn, pluginsNodeDn, ctx);

		Attributes attrs = getAttributes();
		attrs.put("objectClass", "uaPlugins");
		attrs.put("cn", pluginsNodeCn);

		attrs.put("description", "Agent plugin container");
	}
}
