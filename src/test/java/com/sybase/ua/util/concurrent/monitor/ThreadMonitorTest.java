package com.sybase.ua.util.concurrent.monitor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.lang.management.ManagementFactory;
import java.lang.management.ThreadInfo;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

class ThreadMonitorTest {

	private ThreadDump dumpOfCurrentThread() {
		ThreadMonitor monitor = new ThreadMonitor(5, TimeUnit.SECONDS);
		monitor.addDetailedThreadInfoFilter(new ThreadNameFilter(Thread.currentThread().getName()));
		return monitor.takeThreadDump();
	}

	@Test
	void simpleWriterPrintsFilteredThread() throws Exception {
		StringWriter out = new StringWriter();
		new ThreadDumpSimpleWriter(out).write(dumpOfCurrentThread());
		String text = out.toString();
		assertTrue(text.contains("MonitoredThreadDetails"), text);
		assertTrue(text.contains("threadName=" + Thread.currentThread().getName()), text);

		Thread ended = new Thread(() -> { });
		ended.start();
		ended.join();
		ThreadInfo[] infos = ManagementFactory.getThreadMXBean().getThreadInfo(new long[] { ended.getId(), Thread.currentThread().getId() });
		StringWriter both = new StringWriter();
		ThreadDumpSimpleWriter.write(new PrintWriter(both), "T", infos);
		assertTrue(both.toString().contains("threadName=" + Thread.currentThread().getName()), both.toString());
	}

	@Test
	void xmlWriterDumpParses() throws Exception {
		StringWriter out = new StringWriter();
		new ThreadDumpXMLWriter(out).write(dumpOfCurrentThread());
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new InputSource(new StringReader(out.toString())));
		assertEquals("ThreadDump", doc.getDocumentElement().getNodeName());
		Element monitored = (Element) doc.getElementsByTagName("MonitoredThreads").item(0);
		NodeList threads = monitored.getElementsByTagName("thread");
		assertEquals(1, threads.getLength());
		assertEquals(Thread.currentThread().getName(), ((Element) threads.item(0)).getAttribute("name"));
		assertFalse(monitored.getElementsByTagName("stackTrace").item(0).getTextContent().isEmpty());
	}

	static Thread lockBoth(Object first, Object second, CountDownLatch holding) {
		Thread t = new Thread(() -> {
			synchronized (first) {
				holding.countDown();
				try {
					holding.await();
				} catch (InterruptedException e) {
					return;
				}
				synchronized (second) {
					holding.countDown();
				}
			}
		});
		t.setDaemon(true);
		t.start();
		return t;
	}

	@Test
	void dumpWithoutDetailsCountsAMonitorDeadlockOnce() throws Exception {
		ManagementFactory.getThreadMXBean().setThreadContentionMonitoringEnabled(false); // its default
		Object a = new Object(), b = new Object();
		CountDownLatch holding = new CountDownLatch(2);
		Thread one = lockBoth(a, b, holding), two = lockBoth(b, a, holding);
		while (one.getState() != Thread.State.BLOCKED || two.getState() != Thread.State.BLOCKED) {
			Thread.sleep(10);
		}
		ThreadDump dump = new ThreadDump(false);
		assertNull(dump.getMonitoredThreadDetails());
		assertEquals(2, dump.getDeadlockedThreadCount());
		assertEquals(2, dump.getMonitorDeadlockedThreads().length);
	}

	@Test
	void monitorStartedTwiceStopsAllItsSampling() throws Exception {
		AtomicInteger dumps = new AtomicInteger();
		ThreadMonitor monitor = new ThreadMonitor(20, TimeUnit.MILLISECONDS).setThreadDumpWriter(new ThreadDumpWriter() {
			public void write(ThreadDump sample) {
				dumps.incrementAndGet();
			}

			public void flush() {
			}

			public void close() {
			}
		});
		monitor.start();
		monitor.start();
		Thread.sleep(100);
		monitor.stop();
		int stopped = dumps.get();
		Thread.sleep(200);
		assertEquals(stopped, dumps.get());
	}

	@Test
	void processCpuTimeIsMeasured() {
		assertTrue(ProcessCpuTimer.isProcessCpuTimeSupported());
		assertTrue(ProcessCpuTimer.getProcessCpuTime() >= 0);
	}
}
