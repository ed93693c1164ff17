/*
 * Writes ThreadDump samples as XML-like text, one ThreadDump element per sample. Each holds an
 * active section, an optional deadlocks element with synchronizer and monitor groups, and an
 * optional MonitoredThreads section. Each thread becomes a thread element with its counters, lock,
 * monitors, synchronizers and stack frames, and text values pass through escape so markup
 * characters in names and frames stay literal. Each sample ends with a flush.
 */
package com.sybase.ua.util.concurrent.monitor;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Writer;
import java.lang.management.LockInfo;
import java.lang.management.MonitorInfo;
import java.lang.management.ThreadInfo;

public class ThreadDumpXMLWriter implements ThreadDumpWriter {

  private final PrintWriter _writer;

  public ThreadDumpXMLWriter() {
    this._writer = new PrintWriter(System.out);
  }

  public ThreadDumpXMLWriter(File f) throws IOException {
    this._writer = new PrintWriter(f);
  }

  public ThreadDumpXMLWriter(Writer w) throws IOException {
    // A PrintWriter is used directly, so closing this writer closes it; other Writers are wrapped.
    this._writer = (w instanceof PrintWriter ? (PrintWriter) w : new PrintWriter(w));
  }

  @Override
  public void close() throws IOException {
    this._writer.close();
  }

  @Override
  public void flush() throws IOException {
    this._writer.flush();
  }

  @Override
  public void write(ThreadDump sample) {
    this._writer
        .format(
            "<ThreadDump timestamp=\"%s\" totalStarted=\"%s\" live=\"%s\" daemon=\"%s\" peak=\"%s\" >\n",
                sample.getTimestamp(),
                sample.getTotalStarted(),
                sample.getLive(),
                sample.getDaemon(),
                sample.getPeak());

    // Unlike the text writer, the active section is always written; its count is the live count
    // taken at capture time, not the array length.
    this._writer.format("<active count=\"%s\">\n", sample.getLive());
    write(sample.getActiveThreads());
    this._writer.append("</active>\n");

    ThreadInfo[] syncDeadlocks = sample.getDeadlockedThreads();
    ThreadInfo[] monDeadLocks  = sample.getMonitorDeadlockedThreads();

    // Tracks whether the deadlocks wrapper is open, so it is opened at most once and closed only
    // if either group wrote into it.
    boolean addedDeadlockElem = false;
    if (syncDeadlocks != null && syncDeadlocks.length > 0) {
      this._writer.append("<deadlocks>\n"); addedDeadlockElem = true;
      this._writer.append("\t<synchronizerDeadlocked>\n");
      write(sample.getDeadlockedThreads());
      this._writer.append("\t</synchronizerDeadlocked>\n");
    }

    if (monDeadLocks != null && monDeadLocks.length > 0) {
      if(!addedDeadlockElem) {
        this._writer.append("<deadlocks>\n"); addedDeadlockElem = true;
      }
      this._writer.append("\t<monitorDeadlocked>\n");
      write(sample.getMonitorDeadlockedThreads());
      this._writer.append("\t</monitorDeadlocked>\n");
    }

    if(addedDeadlockElem) {
      this._writer.append("</deadlocks>\n");
    }

    ThreadInfo[] monitoredThreadDetails = sample.getMonitoredThreadDetails();
    if (monitoredThreadDetails != null && monitoredThreadDetails.length > 0) {
      this._writer.append("\t<MonitoredThreads>\n"); 
      write(monitoredThreadDetails);
      this._writer.append("\t</MonitoredThreads>\n");
    }

    this._writer.append("</ThreadDump>\n");

    this._writer.flush();
  }

  protected void write(ThreadInfo thread) {
    this._writer
        .format(
            "<thread id=\"%s\" name=\"%s\" state=\"%s\" blockedCount=\"%s\" blockedTime=\"%s\" waitedCount=\"%s\" waitedTime=\"%s\" native=\"%s\" suspended=\"%s\" >\n",
            thread.getThreadId(),escape(thread.getThreadName()),thread.getThreadState(), thread.getBlockedCount(), thread.getBlockedTime(), thread.getWaitedCount(),thread.getWaitedTime(),thread.isInNative(), thread.isSuspended());

    // No lockInfo element is written when the thread is not waiting on a lock.
    if (thread.getLockInfo() != null)
      this._writer
          .format(
              "\t<lockInfo id=\"%s\" lockName=\"%s\" lockOwnerName=\"%s\" lockOwnerId=\"%s\" />\n",
              escape(thread.getLockInfo()),escape(thread.getLockName()),escape(thread.getLockOwnerName()),thread.getLockOwnerId());

    MonitorInfo[] monitors = thread.getLockedMonitors();
    this._writer.format("\t<monitors>\n");
    if (monitors != null && monitors.length > 0) {
      for (MonitorInfo mi : monitors) {
        int stackDepth = mi.getLockedStackDepth();
        StackTraceElement stackFrame = mi.getLockedStackFrame();

        // With no frame, only the monitor's escaped toString is written as its id.
        if (stackFrame == null)
          this._writer.format("\t\t<monitor id=\"%s\" />\n", escape(mi));
        else
          this._writer.format(
              "\t\t<monitor id=\"%s\" lockedStackDepth=\"%s\" lockedStackFrame=\"%s\" />\n", escape(mi),
              stackDepth, escape(stackFrame));
      }
    }
    this._writer.format("\t</monitors>\n");

    LockInfo[] synchronizers = thread.getLockedSynchronizers();
    this._writer.format("\t<synchronizers>\n");
    if (synchronizers != null && synchronizers.length > 0) {
      for (LockInfo li : synchronizers) {
        this._writer.format("\t\t<synchronizor id=\"%s\" />\n", escape(li));
      }
    }
    this._writer.format("\t</synchronizers>\n");

    StackTraceElement[] stackTrace = thread.getStackTrace();
    if (stackTrace != null && stackTrace.length > 0) {
      this._writer.format("\t<stackTrace>\n");
      for (StackTraceElement st : stackTrace) {
        // Each frame is a bare escaped text line inside stackTrace, padded to at least eight
        // characters.
        this._writer.format("%-8s\n", escape(st));
      }
      this._writer.format("\t</stackTrace>\n");
    }

    this._writer.format("</thread>\n");
  }

  protected void write(ThreadInfo[] threads) {
    for (ThreadInfo t : threads) {
      if (t != null) { // null for a thread that ended before its information was fetched
        write(t);
      }
    }
  }

  /**
   * Escapes a value for an XML attribute or text.
   */
  protected static String escape(Object value) {
    // Null passes through, and the format call then prints it as the text null.
    if (value == null) {
      return null;
    }
    // The & is replaced first so the entities added by later replaces are not escaped again: "a<b"
    // becomes "a&lt;b", whereas replacing & last would yield "a&amp;lt;b".
    return value.toString().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
  }
}
