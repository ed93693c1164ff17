package com.sybase.ua.util.logging.bridge;

import java.util.logging.LogRecord;

import org.apache.log4j.spi.LoggingEvent;

/**
 * Interface to convert between java log records and log4j logging events
 */
public interface LogRecordConverter {
   LogRecord convertLog4j(LoggingEvent log4jRecord);
   LoggingEvent convertJava(LogRecord logRecord);
   /**
    * Level mapping the bridge uses to align java logger levels with log4j.
    */
   LogLevelConverter getLogLevelConverter();
}
