/*
 * Builds a directory entry of object class uaObject whose common name is the given cn, with a
 * description marking it as holding a serialized AgentInfo.
 */
package com.sybase.ua.discovery.ldap;

import com.sybase.ua.util.ldap.LDAPNode;

import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;

/**
 * LDAP node to hold serialized AgentInfo object.
 */
public class AgentInfoObjectNode extends LDAPNode {
	public AgentInfoObjectNode(String agentInfoObjectCn, String agentInfoObjectDn, DirContext ctx) {
		super(agentInfoObjectCn, agentInfoObjectDn, ctx);
		
		Attributes attrs = getAttributes();
		attrs.put("objectClass", "uaObject");
		attrs.put("cn", agentInfoObjectCn);
		
		attrs.put("description", "AgentInfo serialized object");
	}
}
