package com.sybase.ua.loader;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import javax.tools.ToolProvider;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ClassLoaderFactoryTest {

	/** Compiles demo.&lt;name&gt;, whose toString() gives the tag, into the classes folder. */
	static void compile(File classes, String name, String tag) throws Exception {
		File src = Files.createTempDirectory("src").toFile();
		File java = new File(src, name + ".java");
		Files.write(java.toPath(), ("package demo; public class " + name + " { public String toString() { return \"" + tag + "\"; } }").getBytes());
		classes.mkdirs();
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", classes.getPath(), java.getPath()));
	}

	/** Compiles demo.&lt;name&gt; into a jar in the lib folder. */
	static void jar(File lib, String name, String tag) throws Exception {
		File classes = Files.createTempDirectory("classes").toFile();
		compile(classes, name, tag);
		lib.mkdirs();
		try (JarOutputStream out = new JarOutputStream(new FileOutputStream(new File(lib, name + ".jar")))) {
			out.putNextEntry(new JarEntry("demo/" + name + ".class"));
			out.write(Files.readAllBytes(new File(classes, "demo/" + name + ".class").toPath()));
		}
	}

	static String make(ClassLoader cl, String name) throws Exception {
		return cl.loadClass("demo." + name).getDeclaredConstructor().newInstance().toString();
	}

	@Test
	void serverSharedAndCommonLoadFromClassesAndLibParentFirst(@TempDir File home) throws Exception {
		File parentClasses = new File(home, "parent");
		compile(parentClasses, "Both", "parent");
		ClassLoader parent = new URLClassLoader(new URL[] { parentClasses.toURI().toURL() });
		for (String folder : new String[] { "server", "shared", "common" }) {
			compile(new File(home, folder + "/classes"), "Both", folder);
			compile(new File(home, folder + "/classes"), "Own", folder);
			jar(new File(home, folder + "/lib"), "InJar", folder + "-jar");
		}
		ClassLoader[] loaders = { ClassLoaderFactory.createServerClassLoader(home.getPath(), parent),
				ClassLoaderFactory.createSharedClassLoader(home.getPath(), parent),
				ClassLoaderFactory.createCommonClassLoader(home.getPath(), parent) };
		String[] folders = { "server", "shared", "common" };
		for (int i = 0; i < loaders.length; i++) {
			assertEquals(folders[i], make(loaders[i], "Own"));
			assertEquals(folders[i] + "-jar", make(loaders[i], "InJar"));
			assertEquals("parent", make(loaders[i], "Both"));
		}
	}

	@Test
	void serviceAndPluginLoadTheirOwnCopyFirst(@TempDir File home) throws Exception {
		File parentClasses = new File(home, "parent");
		compile(parentClasses, "Both", "parent");
		compile(parentClasses, "ParentOnly", "parent");
		ClassLoader parent = new URLClassLoader(new URL[] { parentClasses.toURI().toURL() });
		File service = new File(home, "service"), plugin = new File(home, "plugin");
		compile(new File(service, "classes"), "Both", "service");
		jar(new File(plugin, "lib"), "Both", "plugin");

		ServiceClassLoader scl = ClassLoaderFactory.createServiceClassLoader(service.getPath(), parent);
		PluginClassLoader pcl = ClassLoaderFactory.createPluginClassLoader(home.getPath(), plugin.getPath(), parent);
		assertEquals("service", make(scl, "Both"));
		assertEquals("plugin", make(pcl, "Both"));
		assertEquals("parent", make(scl, "ParentOnly"));
		assertEquals("parent", make(pcl, "ParentOnly"));
		assertSame(String.class, scl.loadClass("java.lang.String"));

		for (ClassLoader orphan : new ClassLoader[] { ClassLoaderFactory.createServiceClassLoader(service.getPath(), null),
				ClassLoaderFactory.createPluginClassLoader(home.getPath(), plugin.getPath(), null) }) {
			assertSame(String.class, orphan.loadClass("java.lang.String"));
			assertThrows(ClassNotFoundException.class, () -> orphan.loadClass("demo.ParentOnly"));
		}
	}

	@Test
	void serverFindsClassesOfAddedServiceAndPluginLoaders(@TempDir File home) throws Exception {
		File service = new File(home, "service"), plugin = new File(home, "plugin");
		compile(new File(service, "classes"), "InService", "service");
		compile(new File(plugin, "classes"), "InPlugin", "plugin");
		ServerClassLoader server = (ServerClassLoader) ClassLoaderFactory.createServerClassLoader(home.getPath(), null);
		ServiceClassLoader scl = ClassLoaderFactory.createServiceClassLoader(service.getPath(), server);
		PluginClassLoader pcl = ClassLoaderFactory.createPluginClassLoader(home.getPath(), plugin.getPath(), server);

		assertThrows(ClassNotFoundException.class, () -> server.loadClass("demo.InService"));
		server.addExtraClassLoader(scl);
		assertEquals("service", make(server, "InService"));
		server.addToClassMap("demo.InPlugin", pcl);
		assertEquals("plugin", make(server, "InPlugin"));
		assertThrows(ClassNotFoundException.class, () -> server.loadClass("demo.Nowhere"));
	}

	@Test
	void dynamicLoaderFromFoldersAndJars(@TempDir File home) throws Exception {
		File classes = new File(home, "classes"), lib = new File(home, "lib"), single = new File(home, "single");
		compile(classes, "A", "a");
		jar(lib, "B", "b");
		jar(single, "C", "c");
		File[] jars = { new File(single, "C.jar"), new File(home, "missing.jar") };
		List<URL> urls = ClassLoaderFactory.buildURLList(new File[] { classes, new File(home, "none") }, new File[] { lib }, jars);
		assertEquals(3, urls.size());
		ClassLoaderBase cl = ClassLoaderFactory.createDynamicClassLoader(new File[] { classes }, new File[] { lib }, jars, null);
		assertEquals("a", make(cl, "A"));
		assertEquals("b", make(cl, "B"));
		assertEquals("c", make(cl, "C"));
		assertTrue(cl.isDelegate());
	}
}
