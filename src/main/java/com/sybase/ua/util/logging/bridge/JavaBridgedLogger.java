/*
 * A java.util.logging Logger whose level is read live from the log4j logger of the same name,
 * converted through the bridge handler's level converter. Its reported handler set is pinned to
 * that bridge handler. Calls that would change the level, the filter or the use of parent handlers
 * are ignored, so log4j configuration alone decides what is loggable. The entering, exiting and
 * throwing trace helpers log at FINER, build their own message text, and skip the work when FINER
 * is below the current level.
 */
package com.sybase.ua.util.logging.bridge;

import java.util.logging.Filter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/**
 * Internal bridge class for logging facilities.
 * 
 */
public class JavaBridgedLogger extends Logger
{
    private final org.apache.log4j.Logger _log4jLogger;
    private final DefaultJavaToLog4jBridgeHandler _bridgeHandler;

    /**
     * Target logger constructor.
     * 
     * @param bridgeHandler
     *            The bridge to use to convert and relay data.
     * @param name
     *            The name of the logger to create.
     * @param resourceBundleName
     *            The name of the resource bundle to use.
     */
    public JavaBridgedLogger(DefaultJavaToLog4jBridgeHandler bridgeHandler, String name,
            String resourceBundleName)
    {
        super(name, resourceBundleName);
        _log4jLogger = org.apache.log4j.Logger.getLogger(name);
        // This must be assigned before the next call: getLevel is overridden and dereferences
        // _bridgeHandler, so calling it earlier would throw a NullPointerException.
        _bridgeHandler = bridgeHandler;

        // Mirror the log4j effective level in the base logger
        super.setLevel(getLevel());
    }

    @Override
    public synchronized void addHandler(Handler handler) throws SecurityException
    {
        // Only bridge handlers are accepted; any other handler is dropped without error.
        if (handler instanceof DefaultJavaToLog4jBridgeHandler)
        {
            super.addHandler(handler);
        }
    }

    @Override
    public Filter getFilter()
    {
        return null;
    }

    @Override
    public synchronized Handler[] getHandlers()
    {
        // Reports only the handler passed to the constructor, whatever the base class has stored.
        return new Handler[]
        { _bridgeHandler };
    }

    @Override
    public Level getLevel()
    {
        // Evaluated on every call, so a change to the log4j level takes effect immediately; for
        // example, an effective log4j DEBUG yields Level.FINE.
        return _bridgeHandler.getLogRecordConverter().getLogLevelConverter()
                .convertLog4JLevel(_log4jLogger.getEffectiveLevel());
    }

    /**
     * Checks the level against the log4j level as it is now, not as the base logger mirrored it.
     */
    @Override
    public boolean isLoggable(Level level)
    {
        Level current = getLevel();
        // With log4j at DEBUG (FINE, 500), FINER (400) is rejected and INFO (800) is accepted.
        // When log4j is OFF the current level is OFF, and every request is rejected.
        return level.intValue() >= current.intValue() && current.intValue() != Level.OFF.intValue();
    }

    @Override
    public synchronized boolean getUseParentHandlers()
    {
        return false;
    }

    @Override
    public void entering(String sourceClass, String sourceMethod)
    {
        // FINER is 400, so with log4j at INFO (800) this returns before any message is formatted.
        if (Level.FINER.intValue() < getLevel().intValue())
        {
            return;
        }
        logp(Level.FINER, sourceClass, sourceMethod, String.format("ENTRY [%s.%s()]", sourceClass,
                sourceMethod));
    }

    @Override
    public void entering(String sourceClass, String sourceMethod, Object param1)
    {
        if (Level.FINER.intValue() < getLevel().intValue())
        {
            return;
        }
        Object[] params =
        { param1 };
        logp(Level.FINER, sourceClass, sourceMethod,
                String.format("ENTRY [%s.%s( {0} )", sourceClass, sourceMethod), params);
    }

    @Override
    public void entering(String sourceClass, String sourceMethod, Object[] params)
    {
        if (Level.FINER.intValue() < getLevel().intValue())
        {
            return;
        }
        if (params == null)
        {
            logp(Level.FINER, sourceClass, sourceMethod, String.format("ENTRY [%s.%s()]",
                    sourceClass, sourceMethod));
            return;
        }
        // Builds one MessageFormat placeholder per parameter, which the formatter later fills from
        // params. For example, two params for Foo.bar give "ENTRY [Foo.bar( {0} {1})]".
        String msg = String.format("ENTRY [%s.%s(", sourceClass, sourceMethod);
        for (int i = 0; i < params.length; i++)
        {
            msg = msg + " {" + i + "}";
        }
        msg += ")]";
        logp(Level.FINER, sourceClass, sourceMethod, msg, params);
    }

    @Override
    public void exiting(String sourceClass, String sourceMethod)
    {
        if (Level.FINER.intValue() < getLevel().intValue())
        {
            return;
        }
        logp(Level.FINER, sourceClass, sourceMethod, String.format("RETURN [%s.%s()", sourceClass,
                sourceMethod));
    }

    @Override
    public void exiting(String sourceClass, String sourceMethod, Object result)
    {
        if (Level.FINER.intValue() < getLevel().intValue())
        {
            return;
        }
        Object[] params =
        { result };
        logp(Level.FINER, sourceClass, sourceMethod,
                String.format("RETURN [%s.%s({0})", sourceClass, sourceMethod), params);
    }

    @Override
    public void throwing(String sourceClass, String sourceMethod, Throwable thrown)
    {
        if ((Level.FINER.intValue() < getLevel().intValue())
                || (getLevel().intValue() == Level.OFF.intValue()))
        {
            return;
        }
        String msg = String.format("THROW [%s.%s(...): %s", sourceClass, sourceMethod,
                thrown.getMessage());
        // The record is built by hand so that it carries the throwable and the nearest resource
        // bundle name found up the logger tree.
        LogRecord lr = new LogRecord(Level.FINER, msg);
        lr.setLoggerName(getName());
        lr.setSourceClassName(sourceClass);
        lr.setSourceMethodName(sourceMethod);
        lr.setThrown(thrown);
        lr.setResourceBundleName(findEffectiveResourceBundleName());
        log(lr);
    }

    /**
     * Walks from this logger through its parents and returns the first non-null bundle name, or
     * null when no ancestor has one.
     */
    private String findEffectiveResourceBundleName()
    {
        Logger target = this;
        while (target != null)
        {
            String rbn = target.getResourceBundleName();
            if (rbn != null)
            {
                return rbn;
            }
            target = target.getParent();
        }
        return null;
    }

    @Override
    public synchronized void removeHandler(Handler handler) throws SecurityException
    {
        // Only non-bridge handlers can be removed, so a bridge handler, once added, stays in the
        // base logger's list.
        if (!(handler instanceof DefaultJavaToLog4jBridgeHandler))
        {
            super.removeHandler(handler);
        }
    }

    @Override
    public void setFilter(Filter newFilter) throws SecurityException
    {
        // Cannot set this
    }

    /**
     * Ignored because getLevel always derives the level from log4j.
     */
    @Override
    public void setLevel(Level newLevel) throws SecurityException
    {
        // Explicitly do nothing
    }

    @Override
    public synchronized void setUseParentHandlers(boolean useParentHandlers)
    {
        // Explicitly do nothing
    }
}
