package com.sybase.ua.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import javax.tools.ToolProvider;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sybase.ua.util.PluginVersionNumberParser;
import com.sybase.ua.util.VersionNumber;

class PluginVersionNumberParserTest {

	/** Source of a class demo.DemoPlugin implementing every method of AgentPluginMBean trivially. */
	static String pluginSource() {
		StringBuilder src = new StringBuilder("package demo; public class DemoPlugin implements com.sybase.ua.plugin.AgentPluginMBean {\n");
		for (Method m : AgentPluginMBean.class.getMethods()) {
			Class<?> r = m.getReturnType();
			src.append("public ").append(r.getCanonicalName()).append(' ').append(m.getName()).append('(');
			for (int i = 0; i < m.getParameterCount(); i++) {
				src.append(i > 0 ? "," : "").append(m.getParameterTypes()[i].getCanonicalName()).append(" p").append(i);
			}
			src.append(") {").append(r == void.class ? "" : r == boolean.class ? "return false;" : r.isPrimitive() ? "return 0;" : "return null;")
					.append("}\n");
		}
		return src.append('}').toString();
	}

	@Test
	void versionFromJarManifestElseFromConfig(@TempDir File dir) throws Exception {
		File java = new File(dir, "DemoPlugin.java");
		Files.write(java.toPath(), pluginSource().getBytes());
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, new ByteArrayOutputStream(), "-nowarn", "-cp", System.getProperty("java.class.path"),
				"-d", dir.getPath(), java.getPath()));
		Manifest mf = new Manifest();
		mf.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
		mf.getMainAttributes().put(Attributes.Name.IMPLEMENTATION_VERSION, " 4.5.6 ");
		File jar = new File(dir, "demo.jar");
		try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar), mf)) {
			out.putNextEntry(new JarEntry("demo/DemoPlugin.class"));
			out.write(Files.readAllBytes(new File(dir, "demo/DemoPlugin.class").toPath()));
		}
		ClassLoader cl = new URLClassLoader(new URL[] { jar.toURI().toURL() }, getClass().getClassLoader());
		AgentPluginMBean plugin = (AgentPluginMBean) cl.loadClass("demo.DemoPlugin").getDeclaredConstructor().newInstance();
		assertEquals(VersionNumber.createVersion("4.5.6").toString(), PluginVersionNumberParser.parseVersionNumber(plugin, "1.0.0").toString());

		AgentPluginMBean noManifest = (AgentPluginMBean) Proxy.newProxyInstance(cl, new Class<?>[] { AgentPluginMBean.class }, (p, m, a) -> null);
		assertEquals(VersionNumber.createVersion("1.2.3").toString(), PluginVersionNumberParser.parseVersionNumber(noManifest, "1.2.3").toString());
	}
}
