/*
 * Turns java.util.logging records into log4j LoggingEvents and back, delegating level mapping to a
 * LogLevelConverter that defaults to DefaultLogLevelConverter. Message text comes from localizing
 * the record through its resource bundle, which is looked up by name when only the name is set,
 * and then applying the record's parameters. Bundle lookups are cached per converter under a lock.
 * The shared DEFAULT instance therefore shares one cache with every caller that uses it.
 */
package com.sybase.ua.util.logging.bridge;

import java.lang.reflect.Method;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.WeakHashMap;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

import org.apache.log4j.Logger;
import org.apache.log4j.spi.LocationInfo;
import org.apache.log4j.spi.LoggingEvent;
import org.apache.log4j.spi.ThrowableInformation;

/**
 * Base construct for converting records from Java logging to log4j.
 * 
 */
public class DefaultLogRecordConverter implements LogRecordConverter
{
    /**
     * This shared instance is what getInstance() returns, whereas the
     * getInstance(LogLevelConverter) overload builds a fresh converter, with its own bundle cache,
     * on every call.
     */
    private static final DefaultLogRecordConverter DEFAULT = new DefaultLogRecordConverter();

    /**
     * Get the default log record converter.
     * 
     * @return A Java log record converter.
     */
    public static final DefaultLogRecordConverter getInstance()
    {
        return DEFAULT;
    }

    /**
     * Get a new log record converter instance using the caller-specified log level
     * converter.
     * 
     * @param levelConverter
     *            A log level converter.
     * 
     * @return A Java log record converter.
     */
    public static final DefaultLogRecordConverter getInstance(LogLevelConverter levelConverter)
    {
        return new DefaultLogRecordConverter(levelConverter);
    }

    private final LogLevelConverter _logLevelConverter;
    // formats the message only: a SimpleFormatter would read the LogManager, which may still be starting up
    private final Formatter _logMessageFormatter = new Formatter()
    {
        @Override
        public String format(LogRecord logRecord)
        {
            // Inside this anonymous class the call resolves to Formatter.formatMessage, not to the
            // outer class's formatMessage. Formatter.formatMessage looks the message up in the
            // record's resource bundle and substitutes parameters such as {0}.
            return formatMessage(logRecord);
        }
    };

    /**
     * Default constructor using {@link DefaultLogLevelConverter#getInstance()} to
     * convert log levels.
     */
    protected DefaultLogRecordConverter()
    {
        this(DefaultLogLevelConverter.getInstance());
    }

    /**
     * Constructor using a caller-provided log level converter.
     * 
     * @param levelConverter
     *            Log level converter to use.
     */
    protected DefaultLogRecordConverter(LogLevelConverter levelConverter)
    {
        // A null converter falls back to the shared enum instance, so _logLevelConverter is never
        // null.
        _logLevelConverter = (levelConverter != null ? levelConverter : DefaultLogLevelConverter
                .getInstance());
    }

    @Override
    public LoggingEvent convertJava(LogRecord logRecord)
    {
        String loggerName = logRecord.getLoggerName();
        if (loggerName == null)
        {
            loggerName = "";
        }
        Logger logger = Logger.getLogger(loggerName);
        String sourceClassName = logRecord.getSourceClassName();
        String sourceMethodName = logRecord.getSourceMethodName();
        // The record carries no file name or line number, so both are filled with "NA"; the class
        // and method come from the record and may be null.
        LocationInfo locationInfo = new LocationInfo("NA", sourceClassName, sourceMethodName, "NA");
        String ndc = null;
        String threadName = Thread.currentThread().getName();
        ThrowableInformation throwableInformation = (logRecord.getThrown() == null ? null
                : new ThrowableInformation(logRecord.getThrown()));

        String localizedMessage = formatMessage(logRecord);

        // The event takes the record's own timestamp but the name of whichever thread runs this
        // conversion, with no NDC and an empty property map.
        LoggingEvent clr = new LoggingEvent(loggerName, logger, logRecord.getMillis(),
                _logLevelConverter.convertJavaLogLevel(logRecord.getLevel()), localizedMessage,
                threadName, throwableInformation, ndc, locationInfo, new Properties());
        return clr;
    }

    /**
     * Format a Java log record message.
     * 
     * @param logRecord
     *            The java log record to format.
     * 
     * @return A human-readable log message.
     */
    protected String formatMessage(LogRecord logRecord)
    {
        // A bundle is resolved only when the record names one but holds none. The result is stored
        // back on the incoming record, so once a bundle is found, later formatting of the same
        // record skips the lookup.
        if ((logRecord.getResourceBundle() == null) && (logRecord.getResourceBundleName() != null))
        {
            ResourceBundle bundle = findResourceBundle(logRecord.getResourceBundleName());
            logRecord.setResourceBundle(bundle);
        }
        return _logMessageFormatter.formatMessage(logRecord);
    }

    @Override
    public LogRecord convertLog4j(LoggingEvent logRecord)
    {
        // The level is mapped through the same level converter, and the message object is turned
        // into text with toString, without localization.
        LogRecord clr = new LogRecord(_logLevelConverter.convertLog4JLevel(logRecord.getLevel()),
                logRecord.getMessage().toString());
        clr.setLoggerName(logRecord.getLoggerName());
        clr.setMillis(logRecord.getTimeStamp());
        LocationInfo locInfo = logRecord.getLocationInformation();
        if (locInfo != null)
        {
            clr.setSourceClassName(locInfo.getClassName());
            clr.setSourceMethodName(locInfo.getMethodName() + ":(" + locInfo.getLineNumber() + ")");
        }
        ThrowableInformation ti = logRecord.getThrowableInformation();
        if (ti != null)
        {
            clr.setThrown(ti.getThrowable());
        }
        return clr;
    }

    @Override
    public LogLevelConverter getLogLevelConverter()
    {
        return _logLevelConverter;
    }

    /**
     * Keys are held weakly, so an entry can disappear once nothing else references its name
     * string; the next lookup then resolves the bundle again.
     */
    private Map<String, ResourceBundle> _resourceBundleCache = new WeakHashMap<String, ResourceBundle>();

    /**
     * Tries the thread context class loader, or the system loader when there is none, and on
     * failure the loader of each caller up the stack. It caches and returns the first bundle found
     * and returns null when all fail. It is synchronized because the cache map is shared and not
     * thread-safe.
     */
    private synchronized ResourceBundle findResourceBundle(String name)
    {
        if (name == null)
        {
            return null;
        }
        // Use the thread context class loader by default.
        ResourceBundle bundle = _resourceBundleCache.get(name);
        if (bundle != null)
        {
            return bundle;
        }

        ClassLoader cl = Thread.currentThread().getContextClassLoader();
        if (cl == null)
        {
            cl = ClassLoader.getSystemClassLoader();
        }

        try
        {
            bundle = ResourceBundle.getBundle(name, Locale.getDefault(), cl);
            _resourceBundleCache.put(name, bundle);
            return bundle;
        }
        catch (MissingResourceException ex)
        {
            // Walk up the caller stack and try each caller's class loader.
            Class<?> sunReflectClass = null;
            Method getCallerClass = null;

            try
            {
                // The caller class is read reflectively. If the class or its getCallerClass(int)
                // method cannot be found, the search ends with null.
                sunReflectClass = Class.forName("sun.reflect.Reflection");
                getCallerClass = sunReflectClass.getMethod("getCallerClass", Integer.TYPE);
                int ix = 0;
                while (true)
                {
                    Class<?> clz = null;
                    try
                    {
                        // Index ix counts frames up the call stack. Any exception from the call,
                        // or a null class, is taken as having walked past the last frame.
                        clz = (Class<?>) getCallerClass.invoke(null, ix);
                    }
                    catch (Exception ie)
                    {
                        // We got past the end of the stack.
                        return null;
                    }
                    if (clz == null)
                    {
                        return null;
                    }
                    ClassLoader cl2 = clz.getClassLoader();
                    if (cl2 == null)
                    {
                        cl2 = ClassLoader.getSystemClassLoader();
                    }
                    // A loader is tried only when it differs from the one just tried, so a run of
                    // frames from the same loader costs one lookup. A loader seen earlier, but not
                    // immediately before, is tried again.
                    if (cl != cl2)
                    {
                        cl = cl2;
                        try
                        {
                            bundle = ResourceBundle.getBundle(name, Locale.getDefault(), cl);
                            _resourceBundleCache.put(name, bundle);
                            return bundle;
                        }
                        catch (MissingResourceException ex1)
                        {
                            // Try the next caller.
                        }
                    }
                    ix += 1;
                }
            }
            catch (ClassNotFoundException cnfe)
            {
                sunReflectClass = null;
                getCallerClass = null;
                // Cannot access the Reflection class.
                return null;
            }
            catch (NoSuchMethodException e)
            {
                sunReflectClass = null;
                getCallerClass = null;
                return null;
            }
        }
    }
}
