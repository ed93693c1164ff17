package com.sybase.ua.util.system;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class OperatingSystemInfoFactoryTest {

	@Test
	void unixVariantWithDescriptorCounts() {
		OperatingSystemInfo info = OperatingSystemInfoFactory.createOperatingSystemInfo();
		assertInstanceOf(SunJREUnixOperatingSystemInfo.class, info);
		String text = info.toString();
		assertTrue(text.contains("name=Linux"), text);
		assertTrue(text.matches(".*maxFileDescriptorCount=[1-9].*"), text);
		assertTrue(text.matches(".*openFileDescriptorCount=[1-9].*"), text);
	}
}
