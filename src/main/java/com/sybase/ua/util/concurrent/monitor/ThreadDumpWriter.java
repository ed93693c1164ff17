/*
 * Declares a flushable, closeable sink that accepts ThreadDump samples.
 */
package com.sybase.ua.util.concurrent.monitor;

import java.io.Closeable;
import java.io.Flushable;

/**
 * Writer of {@code ThreadDump}s.
 */
public interface ThreadDumpWriter extends Flushable , Closeable {

  void write(ThreadDump sample);

}
