package com.sybase.ua.util.xmlmessage;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.IOException;
import java.io.StringReader;
import java.util.ListResourceBundle;
import java.util.MissingResourceException;

import org.junit.jupiter.api.Test;

import com.sybase.ua.util.jdom.JDomUtil;

class XMLMessageTest {

	static class Bundle extends ListResourceBundle {
		protected Object[][] getContents() {
			return new Object[][] { { "disk.full", "{2}: disk {6} is full ({7})" }, { "ok", "{2}: all fine" } };
		}
	}

	@Test
	void messagesTravelAsXmlAndFormatFromABundle() throws Exception {
		XMLMessage sent = new XMLMessage("agent");
		sent.addMessage(XMLMessageConstants.MESSAGE_TYPE_ERROR, "Disk C: is full", "disk.full", new String[] { "C:", "99%" });
		sent.addMessage(XMLMessageConstants.MESSAGE_TYPE_DATA, null, "ok", null);
		String xml = sent.encodeMessages();

		XMLMessage received = new XMLMessage("client");
		received.decodeMessages(xml);
		Object[] entries = received.getMessageEntries();
		assertEquals(2, entries.length);
		Object[] first = (Object[]) entries[0];
		assertEquals("1", first[XMLMessageConstants.LIST_ARGUMENT_SEQ]);
		assertEquals("agent", first[XMLMessageConstants.LIST_ARGUMENT_SOURCE]);
		assertEquals("2", first[XMLMessageConstants.LIST_ARGUMENT_TYPE]);
		assertEquals("disk.full", first[XMLMessageConstants.LIST_ARGUMENT_RESOURCE_KEY]);
		assertEquals("C:", first[XMLMessageConstants.LIST_ARGUMENT_RESERVED_COUNT]);
		assertArrayEquals(new String[] { "Disk C: is full", "" }, received.getMessages());
		assertArrayEquals(new String[] { "agent: disk C: is full (99%)", "agent: all fine" }, received.getMessages(new Bundle()));

		XMLMessage unknownKey = new XMLMessage("agent");
		unknownKey.addMessage(0, "x", "no.such.key", null);
		assertThrows(MissingResourceException.class, () -> unknownKey.getMessages(new Bundle()));
		assertThrows(IOException.class, () -> new XMLMessage("c").decodeMessages("<not-closed>"));
		assertThrows(IOException.class, () -> JDomUtil.getDocument(new StringReader("<not-closed>")));
	}

	@Test
	void eachMessageKeepsItsOwnId() {
		XMLMessage first = new XMLMessage("a");
		XMLMessage second = new XMLMessage("b");
		assertEquals(first.getMessageId() + 1, second.getMessageId());
	}
}
