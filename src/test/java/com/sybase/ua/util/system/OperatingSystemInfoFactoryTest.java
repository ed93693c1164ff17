package com.sybase.ua.util.system;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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
		Matcher memory = Pattern.compile("totalPhysicalMemorySize=(\\d+)\\(([\\d.]+)M\\)").matcher(text);
		assertTrue(memory.find(), text);
		assertEquals(0, new BigDecimal(memory.group(1)).divide(new BigDecimal(1024 * 1024)).compareTo(new BigDecimal(memory.group(2))), text);
	}
}
