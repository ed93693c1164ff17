package com.sybase.ua.discovery.ldap;

import com.sybase.ua.PluginInfo;
import com.sybase.ua.util.ldap.LDAPNode;

import java.util.Map;

import javax.naming.NamingException;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;

/**
 * Plugin node in discovery registry.
 */
public class PluginNode extends LDAPNode {
	/**
	 * Finds for the discovery properties node from the plugin node.
	 * 
	 * @param pluginNode
	 *            the plugin node to start with
	 * @return the discovery properties node
	 * @exception NamingException
	 *                if an error occurs
	 */
	public static DirContext findDiscoveryPropertiesNode(DirContext pluginNode) throws NamingException {
		// Looked up relative to the plugin as "cn=discoveryProperties". If absent, a
		// NamingException is thrown and the whole plugin restore fails.
		DirContext discoveryPropsNode = (DirContext) pluginNode.lookup("cn=" + DiscoveryPropertiesNode.COMMON_NAME);

		return discoveryPropsNode;
	}

	/**
	 * Restores the plugin information (and its children) from the LDAP
	 * registry.
	 * 
	 * @param pluginNode
	 *            the plugin directory context
	 * @return restored plugin information
	 * @exception NamingException
	 *                if an error occurs
	 */
	public static PluginInfo restorePluginInfo(DirContext pluginNode) throws NamingException {
		Attributes attrs = pluginNode.getAttributes("");
		String name = (String) attrs.get("name").get(0);
		String version = (String) attrs.get("uaPluginVersion").get(0);

		String id = (String) attrs.get("uaId").get(0);
		String providerName = (String) attrs.get("uaProviderName").get(0);

		String instanceNumberStr = (String) attrs.get("uaInstanceNumber").get(0);
		// Stored as a decimal string. Non-numeric text throws NumberFormatException rather than
		// NamingException.
		int instanceNumber = new Integer(instanceNumberStr);

		String pluginHome = (String) attrs.get("uaPluginHome").get(0);

		// Written as "true"/"false". On read, anything other than "true" in any case counts as
		// false.
		boolean enabled = "true".equalsIgnoreCase((String) attrs.get("uaEnabled").get(0));
		boolean loaded = "true".equalsIgnoreCase((String) attrs.get("uaLoaded").get(0));

		boolean registerOnStartup = "true".equalsIgnoreCase((String) attrs.get("uaRegisterOnStartup").get(0));

		DirContext discoveryPropsNode = findDiscoveryPropertiesNode(pluginNode);

		Map<String, Object> discoveryProps = DiscoveryPropertiesNode.restoreDiscoveryProperties(discoveryPropsNode);

		PluginInfo pluginInfo = new PluginInfo(name, id, version, instanceNumber, providerName, loaded, enabled, registerOnStartup, pluginHome, discoveryProps);

		return pluginInfo;
	}

	/**
	 * Constructs a plugin node.
	 * 
	 * @param pluginNodeCn
	 *            the common name for the plugin node
	 * @param pluginNodeDn
	 *            the distinguished name for the plugin node
	 * @param pluginInfo
	 *            the plugin information object
	 * @param ctx
	 *            the parent directory context
	 */
	public PluginNode(String pluginNodeCn, String pluginNodeDn, PluginInfo pluginInfo, DirContext ctx) {
		// Writes no discovery properties; restorePluginInfo requires them in a child
		// DiscoveryPropertiesNode.
		super(pluginNodeCn, pluginNodeDn, ctx);

		Attributes attrs = getAttributes();
		attrs.put("objectClass", "uaPlugin");
		attrs.put("cn", pluginNodeCn);

		attrs.put("name", pluginInfo.getName());

		attrs.put("uaId", pluginInfo.getId());
		attrs.put("uaPluginVersion", pluginInfo.getVersion());
		attrs.put("uaInstanceNumber", new Integer(pluginInfo.getInstanceNumber()).toString());
		attrs.put("uaPluginHome", pluginInfo.getPluginHome());
		attrs.put("uaProviderName", pluginInfo.getProviderName());

		attrs.put("uaLoaded", new Boolean(pluginInfo.isLoaded()).toString());
		attrs.put("uaEnabled", new Boolean(pluginInfo.isEnabled()).toString());

		attrs.put("uaRegisterOnStartup", new Boolean(pluginInfo.isRegisterOnStartup()).toString());
	}
}
