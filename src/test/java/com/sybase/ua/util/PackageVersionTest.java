package com.sybase.ua.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.util.jar.Attributes;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PackageVersionTest {

	@Test
	void readsTitleAndVersionFromManifest(@TempDir File dir) throws Exception {
		Manifest mf = new Manifest();
		mf.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
		mf.getMainAttributes().put(Attributes.Name.IMPLEMENTATION_TITLE, "Agent");
		mf.getMainAttributes().put(Attributes.Name.IMPLEMENTATION_VERSION, "3.2.2");
		File jar = new File(dir, "agent.jar");
		new JarOutputStream(new FileOutputStream(jar), mf).close();

		assertEquals("Agent", PackageVersion.getName(jar));
		assertEquals("Agent 3.2.2", PackageVersion.getServerVersion(jar));
		assertEquals("Sybase Control Center Server (development)", PackageVersion.getServerName(new File(dir, "none.jar")));
	}
}
