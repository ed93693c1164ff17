package com.sybase.ua.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sybase.ua.loader.PluginClassLoader;
import com.sybase.ua.loader.ServiceClassLoader;
import com.sybase.ua.service.AgentServiceException;
import com.sybase.ua.service.AgentServiceMBean;
import com.sybase.ua.service.ServiceMetaInfo;
import com.sybase.ua.services.Agent;

class PluginMetaInfoTest {

	@TempDir
	File home;

	Agent agent;

	@BeforeEach
	void startAgent() throws Exception {
		agent = Agent.start(home);
	}

	@AfterEach
	void stopAgent() {
		Agent.shutdown();
	}

	static File write(File dir, String name, String text) throws Exception {
		dir.mkdirs();
		File f = new File(dir, name);
		Files.write(f.toPath(), text.getBytes());
		return f;
	}

	@Test
	void pluginFolderIsReadWithItsLoader() throws Exception {
		File dir = new File(home, "plugins/demo");
		write(dir, "agent-plugin.dtd", "<!ELEMENT agent-plugin ANY>");
		write(dir, "agent-plugin.xml", "<?xml version=\"1.0\"?>\n<!DOCTYPE agent-plugin PUBLIC \"" + AgentPluginMBean.PLUGIN_DTD_PUBLIC_ID
				+ "\" \"agent-plugin.dtd\">\n<agent-plugin id=\"demo\" version=\"1.0\" arl-config=\"arl.xml\" mbean-type=\"Model MBean\""
				+ " mbean-descriptor=\"descriptor.xml\"/>");
		assertThrows(AgentPluginException.class, () -> new PluginMetaInfo(dir));
		write(dir, "arl.xml", "<access-requirements/>");
		AgentPluginException noDescriptor = assertThrows(AgentPluginException.class, () -> new PluginMetaInfo(dir));
		assertTrue(noDescriptor.getMessage().startsWith("MBean descriptor XML file descriptor.xml not found"));
		write(dir, "descriptor.xml", "<mbean/>");

		PluginMetaInfo info = new PluginMetaInfo(dir);
		assertEquals("demo_1.0", info.toString());
		PluginClassLoader loader = info.getPluginClassLoader();
		assertEquals("demo", loader.getPluginName());
		assertSame(agent.getSharedClassLoader(), loader.getParent());
	}

	@Test
	void folderWithoutConfigIsRefused() throws Exception {
		File dir = new File(home, "plugins/empty");
		dir.mkdirs();
		AgentPluginException e = assertThrows(AgentPluginException.class, () -> new PluginMetaInfo(dir));
		assertTrue(e.getMessage().contains("agent-plugin.xml not found"));
		assertThrows(AgentPluginException.class, () -> new PluginMetaInfo(new File(home, "plugins/none")));
	}

	@Test
	void serviceFolderIsReadWithItsLoader() throws Exception {
		File dir = new File(home, "services/Demo");
		write(dir, "service-config.dtd", "<!ELEMENT service-config ANY>");
		write(dir, "arl.xml", "<access-requirements/>");
		write(dir, "service-config.xml", "<?xml version=\"1.0\"?>\n<!DOCTYPE service-config PUBLIC \""
				+ AgentServiceMBean.SERVICE_CONFIG_DTD_PUBLIC_ID + "\" \"service-config.dtd\">\n"
				+ "<service-config id=\"Demo\" version=\"2.0\" mbean-type=\"Standard MBean\"/>");

		ServiceMetaInfo info = new ServiceMetaInfo(dir);
		assertEquals("Demo_2.0", info.toString());
		ServiceClassLoader loader = (ServiceClassLoader) info.getServiceClassLoader();
		assertEquals("Demo", loader.getServiceID());
		assertSame(agent.getServerClassLoader(), loader.getParent());
		ClassLoader primordial = getClass().getClassLoader();
		assertSame(primordial, new ServiceMetaInfo(dir, primordial).getServiceClassLoader());

		write(dir, "service-config.xml", "<service-config id=\"Demo\" arl-config=\"missing.xml\"/>");
		assertThrows(AgentServiceException.class, () -> new ServiceMetaInfo(dir));
		assertThrows(AgentServiceException.class, () -> new ServiceMetaInfo(new File(home, "services/none")));
	}
}
