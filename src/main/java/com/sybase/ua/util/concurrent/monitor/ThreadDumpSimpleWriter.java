/*
 * Writes ThreadDump samples as line-oriented text, each line prefixed by a header holding the
 * sample's millisecond timestamp so lines from many samples can be told apart. The instance write
 * methods delegate to static ones that take the PrintWriter explicitly, so the format can be used
 * without an instance. A sample yields a summary line, an optional active-thread section, deadlock
 * sections when any exist and the filtered detail section. Each thread expands into an attribute
 * line, a lock line, monitor and synchronizer lines and numbered stack frames.
 */
package com.sybase.ua.util.concurrent.monitor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Writer;
import java.lang.management.LockInfo;
import java.lang.management.MonitorInfo;
import java.lang.management.ThreadInfo;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ThreadDumpSimpleWriter implements ThreadDumpWriter {

  public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyyMMdd-HHmmss");

  /**
   * Shared by every instance and by the static write, hence the lock taken around each use.
   */
  public static final SimpleDateFormat DATE_FORMAT_MILLIS = new SimpleDateFormat("yyyyMMdd-HHmmss.SSS");

  public static final String LINE_HEADER_FORMAT = "ThreadDump[%s]";

  public static final String ACTIVE_THREAD_HEADER_FORMAT = "ThreadDump[%s]-Active";
  
  public static final String MON_DEADLOCK_THREAD_HEADER_FORMAT = "ThreadDump[%s]-MonitorDeadlocked";

  public static final String SYNC_DEADLOCK_THREAD_HEADER_FORMAT = "ThreadDump[%s]-SynchronizerDeadlocked";

  public static final String MONITORED_THREAD_DETAILS_HEADER_FORMAT = "ThreadDump[%s]-MonitoredThreadDetails";

  private final PrintWriter _writer;

  /**
   * When true, the active-thread section is skipped and only the summary, deadlock and filtered
   * detail sections are written.
   */
  private final boolean _detailedThreadsOnly;

  /**
   * Writes to standard output and, through the Writer constructor, defaults to detailed-only
   * output.
   */
  public ThreadDumpSimpleWriter() throws IOException {
    this(new PrintWriter(System.out));
  }

  public ThreadDumpSimpleWriter(boolean detailed) throws IOException {
    this(new PrintWriter(System.out), detailed);
  }

  public ThreadDumpSimpleWriter(File f) throws IOException, FileNotFoundException {
    this(new PrintWriter(f));
  }

  public ThreadDumpSimpleWriter(File f, boolean detailed) throws IOException, FileNotFoundException {
    this(new PrintWriter(f), detailed);
  }

  /**
   * Defaults to detailed-only output, so active threads are omitted unless the two-argument form
   * passes false.
   */
  public ThreadDumpSimpleWriter(Writer w) throws IOException {
    this(w, true);
  }

  public ThreadDumpSimpleWriter(Writer w, boolean detailedOnly) throws IOException {
    // A PrintWriter is reused as is, so closing this writer closes it; any other Writer is
    // wrapped.
    this._writer = (w instanceof PrintWriter ? (PrintWriter) w : new PrintWriter(w));
    this._detailedThreadsOnly = detailedOnly;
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
    write(this._writer, sample, this._detailedThreadsOnly);
  }

  public static void write(PrintWriter writer, ThreadDump sample, boolean detailedThreadsOnly) {
    String ts;
    synchronized (DATE_FORMAT_MILLIS) { // a SimpleDateFormat is not thread-safe
      ts = DATE_FORMAT_MILLIS.format(new Date(sample.getTimestamp()));
    }

    // The summary line is always written first; deadlocked is the sum of both deadlock groups.
    writer.format(
        "ThreadDump[%s]: totalStarted=%s, live=%s, daemon=%s, peak=%s, deadlocked=%s\n",
            ts,
        sample.getTotalStarted(),sample.getLive(),sample.getDaemon(),sample.getPeak(),sample.getDeadlockedThreadCount());
    
    if(!detailedThreadsOnly) {
      // The count shown is the live count read at capture time, which can differ from the entries
      // listed. Active entries carry no stack or locked monitors and synchronizers, so each prints
      // monitor: none, synchronizer: none and no stack lines.
      writer.format("%s: count=%s\n", String.format(ACTIVE_THREAD_HEADER_FORMAT, ts), sample.getLive()); 
      
      write(writer, String.format(ACTIVE_THREAD_HEADER_FORMAT,ts), sample.getActiveThreads());
    }

    if (sample.hasDeadlockedThreads()) {
      ThreadInfo[] syncDeadlocks = sample.getDeadlockedThreads();
      ThreadInfo[] monDeadlocks  = sample.getMonitorDeadlockedThreads();

      // Either group may be null or empty even when the total is positive, so each is checked on
      // its own.
      if (syncDeadlocks != null && syncDeadlocks.length > 0) {
        writer.format("%s: count=%s\n", String.format(SYNC_DEADLOCK_THREAD_HEADER_FORMAT, ts), syncDeadlocks.length); 
        write(writer, String.format(SYNC_DEADLOCK_THREAD_HEADER_FORMAT, ts), syncDeadlocks);
      }

      if (monDeadlocks != null && monDeadlocks.length > 0) {
        writer.format("%s: count=%s\n", String.format(MON_DEADLOCK_THREAD_HEADER_FORMAT, ts), monDeadlocks.length); 
        write(writer,String.format(MON_DEADLOCK_THREAD_HEADER_FORMAT, ts), monDeadlocks);
      }
    }

    ThreadInfo[] monitoredThreadDetails = sample.getMonitoredThreadDetails();
    if (monitoredThreadDetails != null && monitoredThreadDetails.length > 0) {
      // This section gets no count line; its entries come from the inclusion filters.
      write(writer, String.format(MONITORED_THREAD_DETAILS_HEADER_FORMAT, ts), monitoredThreadDetails);
    }

    // Flushes after every sample so the text is visible even if the writer is never closed.
    writer.flush();
  }
  
  protected void write(String header, ThreadInfo thread) {
    write(this._writer, header, thread);
  }

  public static void write(PrintWriter writer, String header, ThreadInfo thread) {
    // The header becomes part of the format pattern and the id is appended with no separator, e.g.
    // a header ending in -Active and thread 12 gives ...-ActiveThread[12].
    String headerId = String.format(header + "Thread[%s]",thread.getThreadId());
    writer
        .format(
            "%s: threadName=%s, threadState=%s, blockedCount=%s, blockedTime=%s, waitedCount=%s, waitedTime=%s, inNative=%s, suspended=%s\n",
            headerId,
            thread.getThreadName(),
            thread.getThreadState(),
            thread.getBlockedCount(), 
            thread.getBlockedTime(), 
            thread.getWaitedCount(),
            thread.getWaitedTime(),
            thread.isInNative(),
            thread.isSuspended());

    // getLockInfo is null when the thread is not blocked or waiting on anything, giving the none
    // line.
    if (thread.getLockInfo() != null)
      writer
          .format(
              "%s: lockInfo: className=%s, identityHashCode=%s, lockName=%s, lockOwnerName=%s, lockOwnerId=%s\n",
              headerId,
              thread.getLockInfo().getClassName(), 
              thread.getLockInfo().getIdentityHashCode(),
              thread.getLockName(),
              thread.getLockOwnerName(),
              thread.getLockOwnerId());
    else 
      writer.format("%s: lockInfo: none\n", headerId);
    

    MonitorInfo[] monitors = thread.getLockedMonitors();
    if (monitors != null && monitors.length > 0) {
      for (MonitorInfo mi : monitors) {
        int stackDepth = mi.getLockedStackDepth();
        StackTraceElement stackFrame = mi.getLockedStackFrame();

        // A monitor without a stack frame is printed by its own toString instead.
        if (stackFrame == null)
          writer.format("%s: monitor: id=%s, lockedStackDepth=%s\n", headerId, mi.toString(), stackDepth);
        else
          writer.format("%s: monitor: lockedStackDepth=%s, lockedStackFrame=%s\n", headerId, stackDepth, stackFrame);
      }
    } else 
      writer.format("%s: monitor: none\n", headerId);
    

    LockInfo[] synchronizers = thread.getLockedSynchronizers();
    if (synchronizers != null && synchronizers.length > 0) {
      for (LockInfo li : synchronizers) {
        writer.format("%s: synchronizer: className=%s, identityHashCode=%s\n", headerId,li.getClassName(),li.getIdentityHashCode());
      }
    } else
      writer.format("%s: synchronizer: none\n", headerId);
    
    
    StackTraceElement[] stackTrace = thread.getStackTrace();
    if (stackTrace != null && stackTrace.length > 0) {
      // Frames are numbered from 1, top of the stack first.
      int frame = 1;
      for (StackTraceElement st : stackTrace) {
        writer.format("%s: stack[%d]: %-8s\n", headerId, frame++, st.toString());
      }
    }
  }

  protected void write(String header, ThreadInfo[] threads) {
    write(this._writer, header, threads);
  }

  public static void write(PrintWriter writer, String header, ThreadInfo[] threads) {
    for (ThreadInfo t : threads) {
      if (t != null) { // null for a thread that ended before its information was fetched
        write(writer, header, t);
      }
    }
  }

}
