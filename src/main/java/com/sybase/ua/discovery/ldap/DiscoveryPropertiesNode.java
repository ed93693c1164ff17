package com.sybase.ua.discovery.ldap;

import com.sybase.ua.util.ldap.LDAPNode;

import java.util.HashMap;
import java.util.Map;

import javax.naming.Binding;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;

/**
 * Discovery properties node in discovery registry.
 */
public class DiscoveryPropertiesNode extends LDAPNode {
	/**
	 * The common name for discovery properties node.
	 */
	public static final String COMMON_NAME = "discoveryProperties";

	/**
	 * Restores the discovery properties from the discovery properties node.
	 * 
	 * @param discoveryPropertiesNode
	 *            the discovery properties node
	 * @return the map of discovery properties
	 * @exception NamingException
	 *                if an error occurs
	 */
	public static Map<String, Object> restoreDiscoveryProperties(DirContext discoveryPropertiesNode) throws NamingException {
		// Each child node holds one property. Values come back as Strings whatever uaType says,
		// and a repeated name keeps the last one enumerated.
		Map<String, Object> props = new HashMap<String, Object>();

		NamingEnumeration<Binding> children = discoveryPropertiesNode.listBindings("");
		while (children.hasMore()) {
			Binding binding = children.next();
			// Every child must be a DirContext, or the cast fails.
			DirContext propNode = (DirContext) binding.getObject();

			Attributes attrs = propNode.getAttributes("");
			String name = (String) attrs.get("name").get(0);
			String value = (String) attrs.get("uaValue").get(0);

			props.put(name, value);
		}

		return props;
	}

	/**
	 * Constructs a discovery properties node.
	 * 
	 * @param propertiesNodeCn
	 *            the common name for the discovery properties node
	 * @param propertiesNodeDn
	 *            the distinguished name for the discovery properties node
	 * @param ctx
	 *            the parent directory context
	 */
	public DiscoveryPropertiesNode(String propertiesNodeCn, String propertiesNodeDn, DirContext ctx) {
		// Only the container; each property is a separate DiscoveryPropertyNode child.
		super(propertiesNodeCn, propertiesNodeDn, ctx);

		Attributes attrs = getAttributes();
		attrs.put("objectClass", "uaDiscoveryProperties");
		attrs.put("cn", propertiesNodeCn);

		attrs.put("description", "Discovery properties container");
	}

}
