package com.sybase.ua.discovery.ldap;

import com.sybase.ua.util.ldap.LDAPNode;

import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;

/**
 * Registry node in discovery registry.
 */
public class RegistryNode extends LDAPNode {

	/**
	 * Constructs a registry node.
	 * 
	 * @param registryNodeCn
	 *            the common name for the registry node
	 * @param registryNodeDn
	 *            the distinguished name for the registry node
	 * @param ctx
	 *            the parent directory context
	 */
	public RegistryNode(String registryNodeCn, String registryNodeDn, DirContext ctx) {
		// Tags the entry as uaRegistry, named by the given cn; it carries only a name and a
		// description, no agent data.
		super(registryNodeCn, registryNodeDn, ctx);

		Attributes attrs = getAttributes();
		attrs.put("objectClass", "uaRegistry");
		attrs.put("cn", registryNodeCn);

		attrs.put("description", "Unified agent registry");
	}

}
