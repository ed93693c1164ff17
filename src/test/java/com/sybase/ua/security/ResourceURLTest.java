package com.sybase.ua.security;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import javax.management.ObjectName;

import org.junit.jupiter.api.Test;

import com.sybase.ua.security.ResourceURL.ResourceFieldType;
import com.sybase.ua.security.ac.AttributeARL;
import com.sybase.ua.security.ac.OperationARL;

class ResourceURLTest {

	@Test
	void createsClassAttributeAndOperationUrls() throws Exception {
		ObjectName plugin = new ObjectName("AgentPlugin:name=demo_1.0_1,extra=x");
		ResourceURL cls = ResourceURL.createResourceURL(plugin);
		assertEquals(ResourceFieldType.CLASS, cls.getResourceFieldType());
		assertEquals("objectName=AgentPlugin:name=demo_1.0_1&type=CLASS&path=",
				cls.getResourceTypeUrl().getURL());

		AttributeARL attr = new AttributeARL();
		attr.setName("Port");
		assertEquals("Port", ResourceURL.createResourceURL(plugin, attr).getResourcePath());
		OperationARL op = new OperationARL();
		op.setName("restart");
		op.setSignature("int");
		assertEquals("restart/int", ResourceURL.createResourceURL(plugin, op).getResourcePath());
		assertEquals("restart/java.lang.String,int",
				ResourceURL.createResourceURL(plugin, "restart", String.class, int.class).getResourcePath());

		ResourceURL service = ResourceURL.createServiceOperationResourceURL("SessionService", "find", "java.lang.String");
		assertSame(service, service.getResourceTypeUrl());
		assertEquals(service, ResourceURL.createResourceURL(service.getURL()));
	}

	@Test
	void parsesPre30FormAndConvertsBack() throws Exception {
		ResourceURL method = ResourceURL.createResourceURL("type=PLUGIN_METHOD&path=demo_1.0_1/restart/int");
		assertEquals(ResourceFieldType.METHOD, method.getResourceFieldType());
		assertEquals(new ObjectName("AgentPlugin:name=demo_1.0_1"), method.getResourceObjectName());
		assertEquals("restart/int", method.getResourcePath());
		assertEquals("type=PLUGIN_METHOD&path=demo_1.0_1/restart/int", Pre30ResourceURL.convertResourceURL(method));

		assertEquals("type=PLUGIN_PROPERTY&path=demo_1.0_1/Port",
				Pre30ResourceURL.convertResourceURL(ResourceURL.createPluginAttributeResourceURL("demo", "1.0", 1, "Port")));
		assertEquals("type=SERVICE_PROPERTY&path=RMIService/Port",
				Pre30ResourceURL.convertResourceURL(ResourceURL.createServiceAttributeResourceURL("RMIService", "Port")));
		assertEquals("type=SERVICE_METHOD&path=RMIService/stop/",
				Pre30ResourceURL.convertResourceURL(ResourceURL.createServiceOperationResourceURL("RMIService", "stop", null)));
	}

	@Test
	void refusesStringsThatAreNotUrls() {
		assertThrows(IllegalArgumentException.class, () -> ResourceURL.createResourceURL("type=METHOD&path=x"));
		assertThrows(IllegalArgumentException.class, () -> ResourceURL.createResourceURL("objectName=bad&type=CLASS&path="));
		assertThrows(IllegalArgumentException.class, () -> ResourceURL.createResourceURL("objectName=AgentService:x=y&type=CLASS&path="));
	}
}
