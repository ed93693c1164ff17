package com.sybase.ua.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Map;
import java.util.Properties;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class UnitsAndHelpersTest {

	@Test
	void decimalUnitsConvert() {
		assertEquals(0, new BigDecimal("1.5").compareTo(DecimalUnits.KILO.convertTo(DecimalUnits.MEGA, 1500)));
		assertEquals(0, new BigDecimal("2000000").compareTo(DecimalUnits.KILO.toMilli(2)));
	}

	@Test
	void versionsParseAndCompare() {
		VersionNumber v = VersionNumber.createVersion("3.1.1");
		assertEquals(0, VersionNumber.compareVersions(v, 3, 1, 1));
		assertTrue(VersionNumber.compareVersions(v, "3.2") < 0);
		assertTrue(VersionNumber.compareVersions(v, 3, 1, 0) > 0);
		assertTrue(VersionNumber.createVersion("10.0").compareTo(VersionNumber.createVersion("9.9.9")) > 0);
		assertEquals(VersionNumber.createVersion(3, 1, 1).toString(), v.toString());
		assertThrows(IllegalArgumentException.class, () -> VersionNumber.createVersion("three"));
	}

	@Test
	void hexAndStringHelpers() {
		assertEquals("00FF7F", HexUtil.toHex(new byte[] { 0, -1, 127 }));
		assertEquals("0a", HexUtil.toHex((byte) 10));
		assertEquals("a, b", StringUtil.join(new String[] { "a", "b" }, ", "));
		assertArrayEquals(new String[] { "a", "", "b", "" }, StringUtil.split("a,,b,", ","));
		assertArrayEquals(new String[] { "a", "", "" }, StringUtil.split("a,,", ","));
		assertArrayEquals(new String[] { "3", "2", "2" }, StringUtil.split("3.2.2", "."));
		assertEquals("ab", StringUtil.chomp("ab\r\n"));
		assertEquals("abc..", StringUtil.fixSize("abcdefg", 5, ".."));
		assertEquals("ab   ", StringUtil.fixSize("ab", 5, "..", " "));
		assertEquals("Name", StringUtil.toUpper("name", 0));
		assertTrue(StringUtil.isInteger("-42"));
		assertFalse(StringUtil.isInteger("4x"));
		assertEquals(1, StringUtil.arrayContainsIgnoreCase(new String[] { "a", "B" }, "b"));
	}

	@Test
	void propertiesBuilderSortsExtractsAndFreezes() {
		Properties p = new Properties();
		p.setProperty("b.x", "2");
		p.setProperty("a.x", "1");
		p.setProperty("c", "3");
		assertEquals(Arrays.asList("a.x", "b.x", "c"), Arrays.asList(PropertiesBuilder.sortProperties(p).keySet().toArray()));
		Map<String, String> extracted = PropertiesBuilder.extract(PropertiesBuilder.sortProperties(p), ".*\\.x");
		assertEquals(2, extracted.size());
		Properties frozen = new PropertiesBuilder().immutable().build();
		assertThrows(UnsupportedOperationException.class, () -> frozen.setProperty("k", "v"));
	}

	@Test
	void reflectionInvokesByName() throws Exception {
		assertEquals("BC", ReflectionUtil.invoke("abc", "substring", new Class[] { int.class }, new Object[] { 1 }).toString().toUpperCase());
		assertTrue(ReflectionUtil.hasMethod("abc", "length", new Class[0]));
		assertFalse(ReflectionUtil.hasMethod("abc", "nothing", new Class[0]));
		assertThrows(NoSuchMethodException.class, () -> ReflectionUtil.invoke("abc", "nothing", new Class[0], new Object[0]));
		assertTrue(ReflectionUtil.isNameUnderPackage("com.sybase.ua.util.X", StringUtil.class.getPackage()));
	}

	@Test
	void processInfoCollectsOutputAndTimes() {
		ProcessInfo info = new ProcessInfo();
		info.setCommand("ls");
		info.setTimeStarted(1000);
		info.setTimeFinished(3500);
		info.addOutputMessage("one");
		info.addOutputMessage("two");
		assertTrue(info.getOutput().contains("one") && info.getOutput().contains("two"));
		assertEquals(2500, info.getTimeElapsed());
		assertEquals(ProcessInfo.EXIT_VALUE_UNKNOWN, info.getExitValue());
	}

	@Test
	void imageLoadsAsResource(@TempDir File dir) throws Exception {
		BufferedImage made = new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB);
		made.setRGB(1, 1, 0xff0000);
		File classes = new File(UnitsAndHelpersTest.class.getResource("UnitsAndHelpersTest.class").toURI()).getParentFile();
		File png = new File(classes, "made-by-test.png");
		ImageIO.write(made, "png", png);
		try {
			BufferedImage loaded = ImageUtil.loadImageAsResource(this, "made-by-test.png");
			assertEquals(3, loaded.getWidth());
			assertEquals(0xff0000, loaded.getRGB(1, 1) & 0xffffff);
			assertThrows(IllegalArgumentException.class, () -> ImageUtil.loadImageAsResource(this, "no-such.png"));
		} finally {
			png.delete();
		}
	}
}
