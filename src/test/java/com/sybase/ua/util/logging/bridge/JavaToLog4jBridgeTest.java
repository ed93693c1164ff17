package com.sybase.ua.util.logging.bridge;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;
import org.junit.jupiter.api.Test;

import com.sybase.ua.util.process.ProcessHandler;
import com.sybase.ua.util.process.ProcessResponseHandler;
import com.sybase.ua.util.process.WriterMessageHandler;

class JavaToLog4jBridgeTest {

	@Test
	void bridgedLoggingReachesLog4jWithConvertedLevels() {
		StringWriter out = new StringWriter();
		Logger log4j = Logger.getLogger("bridged");
		log4j.addAppender(new WriterAppender(new SimpleLayout(), out));
		log4j.setLevel(Level.INFO);
		java.util.logging.Logger jul = java.util.logging.Logger.getLogger("bridged");
		JavaToLog4jBridge.bridgeLogging();
		jul.severe("down");
		jul.log(JavaErrorLevel.ERROR, "disk {0}", "full");
		jul.info("up");
		jul.fine("hidden");
		String n = System.lineSeparator();
		assertEquals("FATAL - down" + n + "ERROR - disk full" + n + "INFO - up" + n, out.toString());
	}

	@Test
	void logManagerPropertyBridgesAProgramFromItsStart() {
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		StringWriter out = new StringWriter();
		List<String> cmd = new ArrayList<String>();
		cmd.add(java);
		cmd.add("-Djava.util.logging.manager=" + JavaToLog4jLogManager.class.getName());
		cmd.add("-cp");
		cmd.add(System.getProperty("java.class.path"));
		cmd.add(JulProbe.class.getName());
		ProcessHandler ph = new ProcessHandler("probe", cmd);
		ph.setProcessResponseHandler(new ProcessResponseHandler(new WriterMessageHandler(out)));
		ph.startProcess();
		ph.waitForEndOfStream();
		String n = System.lineSeparator();
		assertEquals(Integer.valueOf(0), ph.waitForExit(), out.toString());
		assertEquals("WARN probe careful" + n + "ERROR probe broken disk" + n + "DEBUG probe details" + n, out.toString());
	}
}
