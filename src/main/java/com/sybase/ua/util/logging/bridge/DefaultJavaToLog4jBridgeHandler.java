package com.sybase.ua.util.logging.bridge;

import java.util.logging.Handler;
import java.util.logging.LogRecord;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;

/**
 * Custom {@code java.util.logging.Handler} that passes client logging code through to
 * Log4J.
 * 
 */
public class DefaultJavaToLog4jBridgeHandler extends Handler
{
    /**
     * Shared instance using the shared record converter.
     */
    private static final DefaultJavaToLog4jBridgeHandler DEFAULT = new DefaultJavaToLog4jBridgeHandler(
            DefaultLogRecordConverter.getInstance());
    private final LogRecordConverter _logRecordConverter;

    /**
     * Get the default Java to Log4j bridge instance.
     * 
     * @return A log handler.
     */
    public static final DefaultJavaToLog4jBridgeHandler getDefault()
    {
        return DEFAULT;
    }

    /**
     * Constructor using the default record converter.
     */
    public DefaultJavaToLog4jBridgeHandler()
    {
        this(null);
    }

    /**
     * Constructor using a caller-specified record converter.
     * 
     * @param recordConverter
     *            The converter for Java to log4j.
     */
    public DefaultJavaToLog4jBridgeHandler(LogRecordConverter recordConverter)
    {
        // A null converter falls back to the shared default, so this field is never null.
        _logRecordConverter = (recordConverter != null ? recordConverter : DefaultLogRecordConverter.getInstance());
    }

    /**
     * Get the converter for Java to log4j log records.
     * 
     * @return A log record converter.
     */
    LogRecordConverter getLogRecordConverter()
    {
        return _logRecordConverter;
    }

    @Override
    public void publish(LogRecord logRecord)
    {
        Logger localLogger = getLog4jLogger(logRecord);

        Level recordLog4jLevel = _logRecordConverter
                .getLogLevelConverter()
                .convertJavaLogLevel(logRecord.getLevel());
        // callAppenders() does no level check of its own, so this comparison is what makes log4j's
        // effective level filter records coming from Java logging.
        if (recordLog4jLevel.isGreaterOrEqual(localLogger.getEffectiveLevel()))
        {
            LoggingEvent clr = _logRecordConverter.convertJava(logRecord);
            // Passes the event straight to the appenders of this logger and its ancestors,
            // bypassing log4j's level check.
            localLogger.callAppenders(clr);
        }
    }

    /**
     * Derive the name of the logger to use for the given log record.
     * 
     * @param logRecord
     *            The Java log record.
     * @return The name of the Log4j logger to use (and implicitly create).
     */
    protected String getLoggerName(LogRecord logRecord)
    {
        String loggerName = logRecord.getLoggerName();
        if (loggerName == null)
        {
            // A record without a logger name is mapped to "" so getLogger() gets a non-null name.
            loggerName = "";
        }
        return loggerName;
    }

    /**
     * Get the Log4j logger best matching the given Java log record.
     * 
     * @param logRecord
     *            The Java log record.
     * @return The Log4j logger to use for the given Java log record.
     */
    protected Logger getLog4jLogger(LogRecord logRecord)
    {
        return Logger.getLogger(getLoggerName(logRecord));
    }

    @Override
    public void close() throws SecurityException
    {
        // Intentionally do nothing
    }

    @Override
    public void flush()
    {
        // Intentionally do nothing
    }
}
