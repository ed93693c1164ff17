package com.sybase.ua.util.process;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.StringWriter;
import java.time.Duration;
import java.util.Date;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.List;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.WriterAppender;
import org.apache.log4j.SimpleLayout;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sybase.ua.util.process.ProcessHandler.ProcessStatus;

class ProcessHandlerTest {

	static void awaitStatus(ProcessHandler ph, ProcessStatus status) throws InterruptedException {
		for (int i = 0; i < 500 && ph.getCurrentStatus() != status; i++) {
			Thread.sleep(10);
		}
		assertEquals(status, ph.getCurrentStatus());
	}

	static class Recorder extends ProcessListenerAdapter {
		final List<String> events = new CopyOnWriteArrayList<String>();

		volatile Date completionTime;

		@Override
		public void processCompleted(ProcessHandler process, Integer exitValue) {
			completionTime = process.getCompletionTime();
			events.add("completed:" + exitValue);
		}

		@Override
		public void processStartupFailed(ProcessHandler process, Throwable exception) {
			events.add("failed");
		}
	}

	@Test
	void collectsOutputAndExitsWithoutListeners(@TempDir File dir) throws Exception {
		StringWriter out = new StringWriter();
		ProcessHandler ph = new ProcessHandler("echo", dir, "sh", "-c", "pwd; echo two; exit 3");
		ph.setProcessResponseHandler(new ProcessResponseHandler(new WriterMessageHandler(out)));
		ph.startProcess();
		ph.waitForEndOfStream();
		assertEquals(Integer.valueOf(3), ph.waitForExit());
		awaitStatus(ph, ProcessStatus.exitted);
		assertEquals(dir.getCanonicalPath() + System.lineSeparator() + "two" + System.lineSeparator(), out.toString());
		assertNotNull(ph.getStartTime());
		assertFalse(ph.getCompletionTime().before(ph.getStartTime()));
	}

	@Test
	void aHandlerRunsItsCommandAgain() throws Exception {
		StringWriter out = new StringWriter();
		ProcessHandler ph = new ProcessHandler("again", "sh", "-c", "sleep 0.3; echo again");
		ph.setProcessResponseHandler(new ProcessResponseHandler(new WriterMessageHandler(out)));
		for (int run = 0; run < 2; run++) {
			ph.startProcess();
			ph.waitForEndOfStream();
		}
		String n = System.lineSeparator();
		assertEquals("again" + n + "again" + n, out.toString());
	}

	@Test
	void eachListenerHearsCompletionOnceAndLogsGetOutput() throws Exception {
		StringWriter logged = new StringWriter();
		Logger logger = Logger.getLogger("process-test");
		logger.addAppender(new WriterAppender(new SimpleLayout(), logged));
		Recorder first = new Recorder(), second = new Recorder();
		ProcessHandler ph = new ProcessHandler("echo", "sh", "-c", "echo hello");
		ph.setProcessResponseHandler(new ProcessResponseHandler(new LoggingMessageHandler(logger, Level.INFO)));
		ph.addProcessListener(first);
		ph.addProcessListener(second);
		ph.startProcess();
		ph.waitForEndOfStream();
		awaitStatus(ph, ProcessStatus.exitted);
		Thread.sleep(100);
		assertEquals("[completed:0]", first.events.toString());
		assertEquals("[completed:0]", second.events.toString());
		assertEquals("INFO - hello" + System.lineSeparator(), logged.toString());
		assertNotNull(ph.getStartTime());
		assertSame(ph.getCompletionTime(), first.completionTime);
		assertSame(ph.getCompletionTime(), second.completionTime);
	}

	@Test
	void commandThatDoesNotExistFailsToStart() {
		Recorder recorder = new Recorder();
		ProcessHandler ph = new ProcessHandler("missing", "/no/such/command");
		ph.addProcessListener(recorder);
		ph.startProcess();
		assertEquals(ProcessStatus.startup_failed, ph.getCurrentStatus());
		assertNotNull(ph.getStartupError());
		assertEquals("[failed]", recorder.events.toString());
		assertFalse(ph.isRunning());
		assertTimeoutPreemptively(Duration.ofSeconds(5), ph::waitForEndOfStream);
	}

	@Test
	void groupStartsAndKillsItsProcesses() throws Exception {
		ProcessHandlerGroup group = new ProcessHandlerGroup("sleepers");
		group.addCommand(new ProcessHandler("one", "sleep", "30"));
		group.addCommand(new ProcessHandler("two", "sleep", "30"));
		group.startGroup();
		assertEquals(2, group.getProcessGroupRunningCount());
		assertTrue(group.isRunning());
		group.killAll();
		for (ProcessHandler ph : group.getProcessHandlers()) {
			ph.waitForExit();
		}
		assertFalse(group.isRunning());
	}
}
