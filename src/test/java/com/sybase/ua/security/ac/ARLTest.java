package com.sybase.ua.security.ac;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sybase.ua.config.ARLConfigRuleSet;
import com.sybase.ua.config.ARLWriter;
import com.sybase.ua.config.RolesMapRuleSet;
import com.sybase.ua.util.DigesterUtil;

class ARLTest {

	static final String PUBLIC_ID = "-//Example//DTD ARL//EN";

	static final String ARL_XML = "<?xml version=\"1.0\"?>\n"
			+ "<!DOCTYPE access-requirements PUBLIC \"" + PUBLIC_ID + "\" \"http://example.invalid/arl.dtd\">\n"
			+ "<access-requirements><mbean name=\"AgentService:name=Demo\" default-security-module=\"UAF\"/>\n"
			+ "<attributes><permission-value name=\"read\" abbreviation=\"r\" description=\"Read\"/>\n"
			+ " <attribute name=\"Port\"><security-modules><module name=\"UAF\"/></security-modules>\n"
			+ "  <role name=\"uaAgentAdmin\"><permission name=\"read\"/><permission name=\"write\"/></role>\n"
			+ "  <role name=\"uaAnonymous\"><permission name=\"read\"/></role></attribute></attributes>\n"
			+ "<operations><permission-value name=\"execute\" abbreviation=\"x\" description=\"Execute\"/>\n"
			+ " <operation name=\"restart\" signature=\"java.lang.String,int\"><security-modules><module name=\"UAF\"/><module name=\"LDAP\"/></security-modules>\n"
			+ "  <role name=\"uaAgentAdmin\"><permission name=\"execute\"/></role></operation></operations>\n"
			+ "</access-requirements>\n";

	static File dtd(File dir) throws Exception {
		File dtd = new File(dir, "arl.dtd");
		Files.write(dtd.toPath(), "<!ELEMENT access-requirements ANY>".getBytes());
		return dtd;
	}

	static ARL read(File dir, File xml) throws Exception {
		return (ARL) DigesterUtil.parse(DigesterUtil.initDigester(dtd(dir), PUBLIC_ID, new ARLConfigRuleSet()), xml);
	}

	static ARL read(File dir, String text) throws Exception {
		File xml = new File(dir, "arl.xml");
		Files.write(xml.toPath(), text.getBytes());
		return read(dir, xml);
	}

	@Test
	void readsArlFile(@TempDir File dir) throws Exception {
		ARL arl = read(dir, ARL_XML);
		assertEquals("AgentService:name=Demo", arl.getMbeanName());
		assertEquals("UAF", arl.getDefaultSecurityModule());
		assertEquals("r", arl.getAttributePermissionValues().get(0).getAbbreviation());
		assertEquals("Execute", arl.getOperationPermissionValues().get(0).getDescription());
		assertEquals(2, arl.getAttributeARL("Port").getRoles().size());
		OperationARL op = arl.getOperationARL("restart", "java.lang.String,int");
		assertEquals(2, op.getSecurityModules().size());
		assertEquals("LDAP", op.getSecurityModules().get(1).getName());
	}

	@Test
	void checksAccess(@TempDir File dir) throws Exception {
		ARL arl = read(dir, ARL_XML);
		assertTrue(arl.hasAttributePermission("Port", "UAAGENTADMIN", "Write"));
		assertFalse(arl.hasAttributePermission("Port", "uaAnonymous", "write"));
		assertFalse(arl.hasAttributePermission("Port", "uaNobody", "read"));
		assertTrue(arl.hasOperationPermission("restart", "java.lang.String,int", "uaAgentAdmin", "EXECUTE"));
		assertFalse(arl.hasOperationPermission("restart", "int", "uaAgentAdmin", "execute"));
		assertTrue(arl.isSecurityModSupportedByAttr("Port", "uaf"));
		assertFalse(arl.isSecurityModSupportedByAttr("Port", "LDAP"));
		assertTrue(arl.isSecurityModSupportedByOp("restart", "java.lang.String,int", "ldap"));
		assertNull(arl.getOperationRoleARL("restart", "java.lang.String,int", "uaAnonymous"));
		RoleARL admin = arl.getAttributeRoleARL("Port", "uaagentadmin");
		assertTrue(admin.hasPermission("READ"));
		assertFalse(admin.hasPermission("execute"));
		admin.setPermissions(arl.getAttributeRoleARL("Port", "uaAnonymous").getPermissions());
		assertFalse(admin.hasPermission("write"));
	}

	@Test
	void operationWithoutSignature(@TempDir File dir) throws Exception {
		ARL arl = read(dir, ARL_XML);
		arl.setOperationPermissions("stop", null, "uaAgentAdmin", new String[] { "execute" });
		assertTrue(arl.hasOperationPermission("stop", null, "uaAgentAdmin", "execute"));
		assertTrue(arl.containsOperation("restart", "java.lang.String,int"));
		assertFalse(arl.containsOperation("stop", ""));
	}

	@Test
	void changedArlSavesAndReadsBack(@TempDir File dir) throws Exception {
		File xml = new File(dir, "arl.xml");
		Files.write(xml.toPath(), ARL_XML.getBytes());
		ARL arl = read(dir, xml);
		arl.setAttributePermissions("Port", "uaAnonymous", new String[] { "read", "write" });
		arl.setAttributePermissions("Host", "uaAgentAdmin", new String[] { "read" });
		arl.setOperationPermissions("restart", "java.lang.String,int", "uaAnonymous", new String[] { "execute" });
		arl.setAttributeSecurityModules("Port", new String[] { "LDAP" });
		arl.setOperationSecurityModules("stop", "", new String[] { "UAF" });
		new ARLWriter(arl, xml).saveConfig("bak");

		ARL back = read(dir, xml);
		assertTrue(back.hasAttributePermission("Port", "uaAnonymous", "write"));
		assertTrue(back.hasAttributePermission("Host", "uaAgentAdmin", "read"));
		assertTrue(back.isSecurityModSupportedByAttr("Host", "UAF"));
		assertTrue(back.hasOperationPermission("restart", "java.lang.String,int", "uaAnonymous", "execute"));
		assertTrue(back.isSecurityModSupportedByAttr("Port", "LDAP"));
		assertFalse(back.isSecurityModSupportedByAttr("Port", "UAF"));
		assertTrue(back.isSecurityModSupportedByOp("stop", "", "UAF"));
		assertEquals(arl.toXML(), back.toXML());
		assertTrue(new File(dir, "arl.xml.bak").exists());
	}

	@Test
	void readsRolesMap(@TempDir File dir) throws Exception {
		File xml = new File(dir, "roles-map.xml");
		Files.write(xml.toPath(), ("<?xml version=\"1.0\"?>\n<!DOCTYPE roles-map PUBLIC \"" + PUBLIC_ID + "\" \"http://example.invalid/arl.dtd\">\n"
				+ "<roles-map><uaf-roles><role name=\"uaAgentAdmin\" description=\"Agent administrator\"/><role name=\"uaAnonymous\"/></uaf-roles>\n"
				+ "<security-modules><module name=\"LDAP\"><role-mapping modRole=\"admins\" uafRole=\"uaAgentAdmin\"/>"
				+ "<role-mapping modRole=\"guests\" uafRole=\"uaAnonymous\"/></module></security-modules></roles-map>").getBytes());
		RolesMap map = (RolesMap) DigesterUtil.parse(DigesterUtil.initDigester(dtd(dir), PUBLIC_ID, new RolesMapRuleSet()), xml);
		assertEquals(2, map.getUAFRoles().size());
		assertEquals("Agent administrator", map.getUAFRoles().get(0).getDescription());
		SecurityModule ldap = map.getSecurityModules().get(0);
		assertEquals("LDAP", ldap.getName());
		assertEquals(new RoleMapping("guests", "uaAnonymous"), ldap.getRoleMappings().get(1));
	}
}
