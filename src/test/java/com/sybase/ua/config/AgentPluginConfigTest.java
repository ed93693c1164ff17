package com.sybase.ua.config;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AgentPluginConfigTest {

	static final String PLUGIN_XML = "<?xml version=\"1.0\"?>\n"
			+ "<agent-plugin name=\"Demo\" version=\"1.2.0\" id=\"demo\" class=\"com.example.Demo\" provider-name=\"Example\""
			+ " register-on-startup=\"true\" enabled=\"true\" arl-config=\"arl.xml\" mbean-type=\"StandardMBean\""
			+ " mbean-descriptor=\"descriptor.xml\" auto-register=\"true\" offline=\"false\" auto-unregister=\"true\""
			+ " auto-unregister-grace-period=\"30\">\n"
			+ " <dependencies><dependency type=\"service\" id=\"SessionService\" version=\"1.0\" directory=\"dir\"/></dependencies>\n"
			+ " <properties><set-property property=\"b\" value=\"2\"/><set-property property=\"a\" value=\"1\"/></properties>\n"
			+ " <loggers><logger name=\"com.example\" level=\"DEBUG\" additivity=\"false\">\n"
			+ "  <appender class=\"org.apache.log4j.ConsoleAppender\"><set-property property=\"Target\" value=\"System.out\"/></appender>\n"
			+ " </logger></loggers>\n"
			+ " <archives><archive path=\"lib/extra.jar\"/></archives>\n"
			+ "</agent-plugin>\n";

	static File write(File dir, String name, String text) throws IOException {
		File f = new File(dir, name);
		Files.write(f.toPath(), text.getBytes("UTF-8"));
		return f;
	}

	@Test
	void readsEveryPart(@TempDir File dir) throws Throwable {
		AgentPluginConfig c = AgentPluginConfigReader.read(write(dir, "agent-plugin.xml", PLUGIN_XML));
		assertEquals("demo", c.getId());
		assertEquals("com.example.Demo", c.getClassName());
		assertEquals(30, c.getAutoUnregisterGracePeriod());
		assertTrue(c.isAutoUnregister());
		assertFalse(c.isOffline());
		assertEquals("SessionService", c.getDependencies().get(0).getId());
		assertEquals("dir", c.getDependencies().get(0).getDirectory());
		assertEquals(Arrays.asList("b", "a"), Arrays.asList(c.getProperties().getProperties().keySet().toArray()));
		LoggerConfig logger = c.getLoggers().get("com.example");
		assertEquals("DEBUG", logger.getLevel());
		assertFalse(logger.isAdditivity());
		assertEquals("System.out", logger.getAppenders().get(0).getProperties().get(0).getValue());
		assertEquals(Arrays.asList("lib/extra.jar"), c.getExternalArchives());

		AgentPluginConfig copy = new AgentPluginConfig();
		copy.setDependencies(c.getDependencies());
		c.finalize(); // as the garbage collector does once c is dropped
		assertEquals("SessionService", copy.getDependencies().get(0).getId());
	}

	@Test
	void missingOrBrokenFileIsRefused(@TempDir File dir) throws Exception {
		IOException e = assertThrows(IOException.class, () -> AgentPluginConfigReader.read(new File(dir, "none.xml")));
		assertTrue(e.getMessage().startsWith("Configuration file does not exist"));
		Exception broken = assertThrows(Exception.class, () -> AgentPluginConfigReader.read(write(dir, "bad.xml", "not xml")));
		assertTrue(broken.getMessage().startsWith("Failed to parse XML"));
	}

	@Test
	void writtenConfigReadsBack(@TempDir File dir) throws Exception {
		AgentPluginConfig c = AgentPluginConfigReader.read(write(dir, "in.xml", PLUGIN_XML));
		c.getProperties().getProperties().put("secret", "pw".toCharArray());
		c.getProperties().getProperties().put("site", "Z\u00fcrich");
		AgentPluginConfigWriter writer = new AgentPluginConfigWriter(c, dir);
		String xml = writer.getConfigAsXML();

		File out = new File(dir, "out.xml");
		writer.saveConfig(out);
		AgentPluginConfig back = AgentPluginConfigReader.read(out);
		assertEquals("pw", back.getProperties().getProperties().get("secret"));
		assertEquals("Z\u00fcrich", back.getProperties().getProperties().get("site"));
		assertEquals(xml, new AgentPluginConfigWriter(back, dir).getConfigAsXML());

		write(dir, "agent-plugin.xml", "<agent-plugin id=\"old\"/>");
		writer.saveConfig("bak");
		assertEquals("demo", AgentPluginConfigReader.read(new File(dir, "agent-plugin.xml")).getId());
		File[] backups = dir.listFiles((d, n) -> n.startsWith("agent-plugin.xml") && n.contains("bak"));
		assertEquals(1, backups.length);
		assertArrayEquals("<agent-plugin id=\"old\"/>".getBytes(), Files.readAllBytes(backups[0].toPath()));
	}

	@Test
	void mergeKeepsOldValuesAndNewKeys(@TempDir File dir) throws Exception {
		File oldXml = write(dir, "old.xml", PLUGIN_XML.replace("value=\"2\"", "value=\"old\"").replace("enabled=\"true\"", "enabled=\"false\""));
		File newXml = write(dir, "new.xml", PLUGIN_XML.replace("property=\"a\" value=\"1\"", "property=\"c\" value=\"3\"")
				.replace("version=\"1.2.0\"", "version=\"1.3.0\""));
		File merged = new File(dir, "merged.xml");
		ConfigManager.mergeAgentPluginXML(oldXml, newXml, merged);
		AgentPluginConfig m = AgentPluginConfigReader.read(merged);
		assertEquals("old", m.getProperties().getProperties().get("b"));
		assertEquals("3", m.getProperties().getProperties().get("c"));
		assertEquals("1", m.getProperties().getProperties().get("a"));
		assertEquals("1.3.0", m.getVersion());
		assertFalse(m.isEnabled());

		File noProperties = write(dir, "none.xml", PLUGIN_XML.replaceAll(" <properties>.*</properties>\n", ""));
		ConfigManager.mergeAgentPluginXML(oldXml, noProperties, merged);
		assertEquals("old", AgentPluginConfigReader.read(merged).getProperties().getProperties().get("b"));
	}
}
