package com.sybase.ua.config;

import static com.sybase.ua.config.AgentPluginConfigTest.write;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sybase.ua.util.DigesterUtil;

class AgentServiceConfigTest {

	static final String SERVICE_XML = "<?xml version=\"1.0\"?>\n"
			+ "<service-config name=\"Demo Service\" version=\"2.0\" id=\"DemoService\" class=\"com.example.DemoService\""
			+ " provider-name=\"Example\" register-on-startup=\"false\" arl-config=\"arl.xml\" mbean-type=\"StandardMBean\" mbean-descriptor=\"d.xml\">\n"
			+ " <dependencies><dependency type=\"service\" id=\"RMIService\" version=\"1.0\""
			+ " auto-unregister-when-not-referenced=\"true\" auto-unregister-grace-period=\"9\"/></dependencies>\n"
			+ " <adaptor id=\"rmi\" class=\"com.example.RmiAdaptor\"><set-property property=\"port\" value=\"9999\"/></adaptor>\n"
			+ " <properties><set-property property=\"x\" value=\"1\"/></properties>\n"
			+ " <loggers><logger name=\"svc\" level=\"INFO\" additivity=\"true\">"
			+ "<appender class=\"org.apache.log4j.ConsoleAppender\"/></logger></loggers>\n"
			+ " <archives><archive path=\"lib/svc.jar\"/></archives>\n"
			+ "</service-config>\n";

	@Test
	void readsEveryPart(@TempDir File dir) throws Exception {
		AgentServiceConfig c = AgentServiceConfigReader.read(write(dir, "service-config.xml", SERVICE_XML));
		assertEquals("DemoService", c.getId());
		assertFalse(c.isRegisterOnStartup());
		DependencyConfig dep = c.getDependencies().get(0);
		assertTrue(dep.isAutoUnregisterWhenNotReferenced());
		assertEquals(9, dep.getAutoUnregisterGracePeriod());
		AdaptorConfig adaptor = c.getAdaptors().get(0);
		assertEquals("com.example.RmiAdaptor", adaptor.getClassname());
		assertEquals("9999", adaptor.getProperties().getProperty("port"));
		assertEquals("1", c.getProperties().getProperties().get("x"));
		assertEquals("INFO", c.getLoggers().get("svc").getLevel());
		assertEquals(Arrays.asList("lib/svc.jar"), c.getExternalArchives());
	}

	@Test
	void writtenConfigReadsBack(@TempDir File dir) throws Exception {
		AgentServiceConfig c = AgentServiceConfigReader.read(write(dir, "in.xml", SERVICE_XML));
		AgentServiceConfigWriter writer = new AgentServiceConfigWriter(c, dir);
		File out = new File(dir, "out.xml");
		writer.saveConfig(out);
		AgentServiceConfig back = AgentServiceConfigReader.read(out);
		assertEquals(writer.getConfigAsXML(), new AgentServiceConfigWriter(back, dir).getConfigAsXML());
		assertEquals("9999", back.getAdaptors().get(0).getProperties().getProperty("port"));
		assertThrows(IOException.class, () -> writer.saveConfig("bak"));
		write(dir, "service-config.xml", "<service-config id=\"old\"/>");
		writer.saveConfig("bak");
		assertEquals("DemoService", AgentServiceConfigReader.read(new File(dir, "service-config.xml")).getId());
	}

	@Test
	void propertyWriterAddsAndReplacesWithBackup(@TempDir File dir) throws Exception {
		write(dir, "service-config.xml", SERVICE_XML);
		AgentServicePropertyWriter.main(new String[] { dir.getPath(), "y", "Z\u00fcrich" });
		AgentServicePropertyWriter.main(new String[] { dir.getPath(), "x", "2" });
		AgentServiceConfig c = AgentServiceConfigReader.read(new File(dir, "service-config.xml"));
		assertEquals("2", c.getProperties().getProperties().get("x"));
		assertEquals("Z\u00fcrich", c.getProperties().getProperties().get("y"));
		assertTrue(dir.list((d, n) -> n.startsWith("service-config.xml") && n.contains("bak")).length > 0);
	}

	@Test
	void mergeKeepsOldValuesAndRegisterFlag(@TempDir File dir) throws Exception {
		File oldXml = write(dir, "old.xml", SERVICE_XML.replace("value=\"1\"", "value=\"old\"").replace("register-on-startup=\"false\"", "register-on-startup=\"true\""));
		File newXml = write(dir, "new.xml", SERVICE_XML.replace("<set-property property=\"x\" value=\"1\"/>",
				"<set-property property=\"x\" value=\"1\"/><set-property property=\"n\" value=\"new\"/>"));
		File merged = new File(dir, "merged.xml");
		ConfigManager.mergeServiceConfigXML(oldXml, newXml, merged);
		AgentServiceConfig m = AgentServiceConfigReader.read(merged);
		assertEquals("old", m.getProperties().getProperties().get("x"));
		assertEquals("new", m.getProperties().getProperties().get("n"));
		assertTrue(m.isRegisterOnStartup());
	}

	@Test
	void agentConfigCurrentAnd150Forms(@TempDir File dir) throws Exception {
		File dtd = write(dir, "agent-config.dtd", "<!ELEMENT agent-config ANY><!ATTLIST agent-config version CDATA #IMPLIED>");
		String doctype = "<!DOCTYPE agent-config PUBLIC \"-//Example//DTD Agent Config//EN\" \"http://example.invalid/agent-config.dtd\">\n";
		File xml = write(dir, "agent-config.xml", "<?xml version=\"1.0\"?>\n" + doctype + "<agent-config version=\"2.0.0\"/>");
		AgentConfig current = (AgentConfig) DigesterUtil.parse(
				DigesterUtil.initDigester(dtd, "-//Example//DTD Agent Config//EN", new AgentConfigRuleSet()), xml);
		assertEquals("2.0.0", current.getXmlVersion());
		assertNull(current.getAgentServices());

		File old = write(dir, "old.xml", "<?xml version=\"1.0\"?>\n" + doctype + "<agent-config version=\"1.5.0\"><agent-services>"
				+ "<service name=\"RMIService\" class=\"com.example.Rmi\"><set-property property=\"port\" value=\"9999\"/>"
				+ "<adaptor id=\"a\" class=\"com.example.A\"><set-property property=\"k\"/></adaptor></service>"
				+ "</agent-services></agent-config>");
		AgentConfig v150 = (AgentConfig) DigesterUtil.parse(
				DigesterUtil.initDigester(dtd, "-//Example//DTD Agent Config//EN", new AgentConfigRuleSet_1_5_0()), old);
		AgentServiceConfig svc = v150.getAgentServices().getServices().get(0);
		assertEquals("com.example.Rmi", svc.getClassName());
		assertEquals("9999", svc.getProperties().getProperties().get("port"));
		assertEquals("", svc.getAdaptors().get(0).getProperties().getProperty("k"));

		AgentConfigWriter writer = new AgentConfigWriter(current, dir);
		assertTrue(writer.getConfigAsXML().contains("<agent-config version=\"2.0.0\""));
		new File(dir, "conf").mkdir();
		write(new File(dir, "conf"), "agent-config.xml", "<agent-config version=\"1.0.0\"/>");
		writer.saveConfig("bak");
		assertEquals("2.0.0", ((AgentConfig) DigesterUtil.parse(DigesterUtil.initDigester(dtd,
				"-//Example//DTD Agent Config//EN", new AgentConfigRuleSet()), new File(dir, "conf/agent-config.xml"))).getXmlVersion());
	}
}
