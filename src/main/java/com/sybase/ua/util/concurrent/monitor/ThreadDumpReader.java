/*
 * Declares a closeable, iterable source of ThreadDump samples read one at a time.
 */
package com.sybase.ua.util.concurrent.monitor;

import java.io.Closeable;

/**
 * Reader for {@code ThreadDumps}.
 */
public interface ThreadDumpReader extends Closeable , Iterable<ThreadDump> {
  ThreadDump nextThreadDump();

  void open();
}
