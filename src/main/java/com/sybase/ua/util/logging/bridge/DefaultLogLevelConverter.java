/*
 * Maps levels both ways between log4j and java.util.logging by walking ascending thresholds, so
 * any integer value lands on the first named level at or above it. This includes custom levels
 * that fall between the standard ones. Each direction returns null for null and the OFF level for
 * anything above the highest named threshold. log4j ERROR has no standard Java counterpart, so it
 * maps to JavaErrorLevel.ERROR. That level's value, 950, sits halfway between WARNING (900) and
 * SEVERE (1000), and it converts back to ERROR.
 */
package com.sybase.ua.util.logging.bridge;

import java.util.logging.Level;

/**
 * Log level converters for both logging frameworks.
 * 
 */
public enum DefaultLogLevelConverter implements LogLevelConverter
{
    /**
     * Singleton instance.
     */
    INSTANCE;

    /**
     * Get the singleton instance.
     * 
     * @return The singleton.
     */
    public static DefaultLogLevelConverter getInstance()
    {
        return INSTANCE;
    }

    @Override
    public Level convertLog4JLevel(org.apache.log4j.Level log4jLevel)
    {
        if (log4jLevel == null)
        {
            return null;
        }
        // The order of the checks matters: each test only sees values above the previous
        // threshold. For example, a custom log4j value of 15000 passes DEBUG (10000), stops at
        // INFO (20000) and gives Level.INFO.
        if (log4jLevel.toInt() <= org.apache.log4j.Level.ALL_INT)
        {
            return Level.ALL;
        }
        if (log4jLevel.toInt() <= org.apache.log4j.Level.TRACE_INT)
        {
            return Level.FINEST;
        }
        if (log4jLevel.toInt() <= org.apache.log4j.Level.DEBUG_INT)
        {
            return Level.FINE;
        }
        if (log4jLevel.toInt() <= org.apache.log4j.Level.INFO_INT)
        {
            return Level.INFO;
        }
        if (log4jLevel.toInt() <= org.apache.log4j.Level.WARN_INT)
        {
            return Level.WARNING;
        }
        if (log4jLevel.toInt() <= org.apache.log4j.Level.ERROR_INT)
        {
            // While there is a log4j equivalent of ERROR, the standard Java Logging
            // Level class does not.
            // So, we improvise.
            return JavaErrorLevel.ERROR;
        }
        if (log4jLevel.toInt() <= org.apache.log4j.Level.FATAL_INT)
        {
            return Level.SEVERE;
        }
        return Level.OFF;
    }

    @Override
    public org.apache.log4j.Level convertJavaLogLevel(Level javaLevel)
    {
        if (javaLevel == null)
        {
            return null;
        }
        if (javaLevel.intValue() <= Level.ALL.intValue())
        {
            return org.apache.log4j.Level.ALL;
        }
        if (javaLevel.intValue() <= Level.FINEST.intValue())
        {
            return org.apache.log4j.Level.TRACE;
        }
        // Java FINER and FINE both become DEBUG, and CONFIG and INFO both become INFO, so
        // converting back yields FINE and INFO rather than the original level.
        if (javaLevel.intValue() <= Level.FINER.intValue())
        {
            return org.apache.log4j.Level.DEBUG;
        }
        if (javaLevel.intValue() <= Level.FINE.intValue())
        {
            return org.apache.log4j.Level.DEBUG;
        }
        if (javaLevel.intValue() <= Level.CONFIG.intValue())
        {
            return org.apache.log4j.Level.INFO;
        }
        if (javaLevel.intValue() <= Level.INFO.intValue())
        {
            return org.apache.log4j.Level.INFO;
        }
        if (javaLevel.intValue() <= Level.WARNING.intValue())
        {
            return org.apache.log4j.Level.WARN;
        }
        if (javaLevel.intValue() <= JavaErrorLevel.ERROR.intValue())
        {
            return org.apache.log4j.Level.ERROR;
        }
        // SEVERE (1000) exceeds JavaErrorLevel.ERROR (950), so it lands here as FATAL, which
        // convertLog4JLevel maps back to SEVERE.
        if (javaLevel.intValue() <= Level.SEVERE.intValue())
        {
            return org.apache.log4j.Level.FATAL;
        }
        return org.apache.log4j.Level.OFF;
    }
}
