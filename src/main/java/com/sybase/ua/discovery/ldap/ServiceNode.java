/*
 * Converts one service's ServiceInfo to and from an LDAP entry. The constructor fills the entry's
 * attributes from a ServiceInfo. restoreServiceInfo reads those attributes back, together with the
 * discovery properties held in the child entry cn=discoveryProperties. The started and inited
 * flags are stored as the strings "true" or "false" and parsed back case-insensitively.
 */
package com.sybase.ua.discovery.ldap;

import com.sybase.ua.ServiceInfo;
import com.sybase.ua.util.ldap.LDAPNode;

import java.util.Map;

import javax.naming.NamingException;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.DirContext;

public class ServiceNode extends LDAPNode {
	public static DirContext findDiscoveryPropertiesNode(DirContext serviceNode) throws NamingException {
		DirContext discoveryPropsNode = (DirContext) serviceNode.lookup("cn=discoveryProperties");

		return discoveryPropsNode;
	}
	
	public static ServiceInfo restoreServiceInfo(DirContext serviceNode) throws NamingException {
		// The empty name reads serviceNode's own attributes. Each of name, uaId, uaStarted and
		// uaInited must be present, since get returns null for a missing one and the chained
		// get(0) then fails.
		Attributes attrs = serviceNode.getAttributes("");

		String name = (String) attrs.get("name").get(0);
		String id = (String) attrs.get("uaId").get(0);
		// Any other value, such as "yes", restores as false.
		boolean started = "true".equalsIgnoreCase((String) attrs.get("uaStarted").get(0));
		boolean inited = "true".equalsIgnoreCase((String) attrs.get("uaInited").get(0));
		
		DirContext discoveryPropsNode = ServiceNode.findDiscoveryPropertiesNode(serviceNode);
		Map discoveryProps = DiscoveryPropertiesNode.restoreDiscoveryProperties(discoveryPropsNode);
		
		ServiceInfo serviceInfo = new ServiceInfo(name, id, started, inited, discoveryProps);
		
		return serviceInfo;
	}
	
	public ServiceNode(String serviceNodeCn, String serviceNodeDn, ServiceInfo serviceInfo, DirContext ctx) {
		super(serviceNodeCn, serviceNodeDn, ctx);
		
		Attributes attrs = getAttributes();
		attrs.put("objectClass", "uaService");
		attrs.put("cn", serviceNodeCn);
		attrs.put("name", serviceInfo.getName());
		attrs.put("uaId", serviceInfo.getId());
		
		BasicAttribute uaStartedAttr = new BasicAttribute("uaStarted", new Boolean(serviceInfo.isStarted()).toString());
		attrs.put(uaStartedAttr);
		attrs.put("uaInited", new Boolean(serviceInfo.isInited()).toString());
	}
}
