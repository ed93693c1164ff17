/*
 * Groups an agent's service entries under its child entry cn=services. findServicesNode looks that
 * entry up, and restoreServiceInfos turns each child of it into a ServiceInfo through
 * ServiceNode.restoreServiceInfo. The constructor prepares the container's own attributes.
 */
package com.sybase.ua.discovery.ldap;

import com.sybase.ua.ServiceInfo;
import com.sybase.ua.util.ldap.LDAPNode;

import java.util.ArrayList;
import java.util.List;

import javax.naming.Binding;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;

public class ServicesNode extends LDAPNode {
	public static final String COMMON_NAME = "services";
	
	public static DirContext findServicesNode(DirContext agentNode) throws NamingException {
		DirContext servicesNode = (DirContext) agentNode.lookup("cn=" + ServicesNode.COMMON_NAME);

		return servicesNode;
	}
	
	public static List<ServiceInfo> restoreServiceInfos(DirContext servicesNode) throws NamingException {
		List<ServiceInfo> serviceInfos = new ArrayList<ServiceInfo>(1);
		
		// This lists direct children with their bound objects, and each object is cast to
		// DirContext, so every child must be a directory entry.
		NamingEnumeration<Binding> children = servicesNode.listBindings("");
		
		while (children.hasMore()) {
			Binding binding = children.next();
			DirContext serviceNode = (DirContext) binding.getObject();
			// A NamingException from any one child ends the whole restore, and results keep the
			// listing order.
			ServiceInfo serviceInfo = ServiceNode.restoreServiceInfo(serviceNode);
			// serviceInfo may be null.
			if (serviceInfo != null) {
				serviceInfos.add(serviceInfo);
			}
		}
		
		return serviceInfos;
	}
	
	public ServicesNode(String servicesNodeCn, String servicesNodeDn, DirContext ctx) {
		super(servicesNodeCn, servicesNodeDn, ctx);
		
		Attributes attrs = getAttributes();
		attrs.put("objectClass", "uaServices");
		attrs.put("cn", servicesNodeCn);
		attrs.put("description", "Agent service container");
	}
}
