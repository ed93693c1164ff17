package com.sybase.ua.discovery.ldap;

import com.sybase.ua.util.ldap.LDAPNode;

import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;

/**
 * Discovery property node in discovery registry.
 */
public class DiscoveryPropertyNode extends LDAPNode {
	/**
	 * Constructs a discovery property node.
	 * 
	 * @param propertyNodeCn
	 *            the common name for the discovery property node
	 * @param propertyNodeDn
	 *            the distinguished name for the discover property node
	 * @param name
	 *            the property name
	 * @param value
	 *            the property value
	 * @param ctx
	 *            the parent directory context
	 */
	public DiscoveryPropertyNode(String propertyNodeCn, String propertyNodeDn, String name, Object value, DirContext ctx) {
		super(propertyNodeCn, propertyNodeDn, ctx);

		Attributes attrs = getAttributes();
		attrs.put("objectClass", "uaDiscoveryProperty");
		attrs.put("cn", propertyNodeCn);

		attrs.put("name", name);
		// value must be non-null. It is stored as its toString with its class name in uaType, but
		// restore reads only uaValue.
		attrs.put("uaValue", value.toString());
		attrs.put("uaType", value.getClass().getName());
	}
}
