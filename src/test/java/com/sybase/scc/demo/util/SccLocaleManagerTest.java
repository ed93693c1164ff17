package com.sybase.scc.demo.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Locale;

import org.junit.jupiter.api.Test;

import com.sybase.ua.util.i18n.SccLocaleManager;

class SccLocaleManagerTest {

	@Test
	void messagesComeFromTheNearestBundleOfTheCallersPackage() {
		assertEquals("Disk C: is full", SccLocaleManager.getMessage(this, "disk.full", new Object[] { "C:" }));
		assertEquals("Agent a1 is down since 5", SccLocaleManager.getMessage(this, "agent.down", new Object[] { "a1", 5 }, Locale.ENGLISH));
		assertEquals("Agent a1 ist seit 5 nicht erreichbar", SccLocaleManager.getMessage(this, "agent.down", new Object[] { "a1", 5 }, Locale.GERMAN));
		assertEquals("Disk full (demo)", SccLocaleManager.resolveMessage("com.sybase.scc.demo.Other", "disk.full", null));
		assertTrue(SccLocaleManager.containsKey(getClass(), "agent.down"));
		assertFalse(SccLocaleManager.containsKey("com.sybase.ua.Other", "agent.down"));
		assertEquals("Could not find Resource Bundle containing index: no.such.key and args=x",
				SccLocaleManager.resolveMessage(getClass().getName(), "no.such.key", new Object[] { "x" }));
	}

	@Test
	void exceptionsResolveTheirKeyOrKeepTheDefaultMessage() {
		IllegalStateException cause = new IllegalStateException("timeout");
		DemoException e = new DemoException("agent down", cause, "agent.down", "a1", cause);
		assertEquals("Agent a1 is down since timeout", e.getMessage());
		assertEquals("agent.down", e.getResourceKey());
		assertEquals("Disk {0} is full", new DemoException("disk", cause, "disk.full").getMessage());
		assertEquals("no bundle has it", new DemoException("no bundle has it", cause, "no.such.key").getMessage());
		assertEquals("Disk D: is full", new DemoRuntimeException("disk", "disk.full", "D:").getLocalizedMessage());
		assertEquals("still the default", new DemoRuntimeException("still the default", "no.such.key").getMessage());
	}
}
