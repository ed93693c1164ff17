package com.sybase.ua.util.logging.bridge;

import java.util.logging.Level;

/**
 * Interface for converter log levels between java logging and log4j
 */
public interface LogLevelConverter {
   /**
    * Used by the bridge for the root level and for each logger's level.
    */
   Level convertLog4JLevel(org.apache.log4j.Level level);
   org.apache.log4j.Level convertJavaLogLevel(Level level);
}
