package com.sybase.ua.connection;

import com.sybase.ua.util.AgentClientUtil;

import java.lang.reflect.UndeclaredThrowableException;
import java.util.Hashtable;

import javax.management.MBeanServerConnection;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;

/**
 * This enum contains a collection of helper methods for the JMX API
 */
public enum JmxUtil
{
    /**
     * The single constant gives no state; all helpers are static and can be called without it.
     */
    INSTANCE;

    /**
     * Checks that the {@link MBeanServerConnection} object is not
     * <code>null</code> and that a connection is currently available.
     * 
     * @param mbsc
     *            The object representing this connection
     * 
     * @throws IllegalArgumentException
     *            Raised when the MBeanServerConnection object is null or there
     *            is no connection currently active
     */
    public static void checkConnection(MBeanServerConnection mbsc)
            throws IllegalArgumentException
    {
        // Null is rejected before any remote call is made.
        if (mbsc == null)
        {
            throw new IllegalArgumentException("Connection unavailable (null)");
        }
        // this is a metadata (a.k.a. cheap) call; an exception should be raised if the
        // server is unavailable
        try
        {
            // A cheap remote round trip. Any failure, including an I/O error from a dropped link,
            // is reported as IllegalArgumentException.
            mbsc.getDefaultDomain();
        }
        catch (Exception e)
        {
            throw new IllegalArgumentException("Connection unavailable");
        }
    }

    /**
     * Create a new instance of the <code>Management object Name</code> using
     * the specified name.
     * 
     * @param name
     *            The name of the managed object to look for
     * @return The {@link ObjectName} of the managed object named
     * @throws IllegalArgumentException
     *             The specified name is <code>null</code>, or the domain name
     *             contained in the specified name is <code>null</code>.
     *             The precise cause of the failure being indicated by the nested
     *             {@link MalformedObjectNameException}.
     */
    public static final ObjectName createObjectName(String name)
        throws IllegalArgumentException
    {
        try
        {
            return ObjectName.getInstance(name);
        }
        catch (MalformedObjectNameException mone)
        {
            // The checked MalformedObjectNameException is kept as the cause of an unchecked
            // exception, so callers need no try block.
            throw new IllegalArgumentException(mone);
        }
    }

    /**
     * Create a new instance of the <code>Management object Name</code> using
     * the specified domain and key assignments.
     * 
     * @param domain
     *            The name of the managed object domain
     * @param nameProps
     *            The base properties from which to build the managed object
     *            name
     * @return The {@link ObjectName} of the managed object named
     * @throws IllegalArgumentException
     *             The specified elements fail the validity checks of
     *             {@link ObjectName#getInstance(String, Hashtable)}. The
     *             precise cause of the failure being indicated by the nested
     *             {@link MalformedObjectNameException}.
     */
    public static final ObjectName createObjectName(String domain,
            Hashtable<String, String> nameProps) throws IllegalArgumentException
    {
        try
        {
            // Key properties in an ObjectName have no order, so the Hashtable's iteration order
            // does not matter.
            return ObjectName.getInstance(domain, nameProps);
        }
        catch (MalformedObjectNameException mone)
        {
            throw new IllegalArgumentException(mone);
        }
    }

    /**
     * Create a new instance of the <code>Management object Name</code> using
     * the specified domain and key/value assignment.
     * 
     * @param domain
     *            The name of the managed object domain
     * @param key
     *            The key of the name property
     * @param value
     *            The value of the name property
     * @return The {@link ObjectName} of the managed object named
     * @throws IllegalArgumentException
     *             The specified elements fail the validity checks of
     *             {@link ObjectName#ObjectName(String, String, String)}. The
     *             precise cause of the failure being indicated by the nested
     *             {@link MalformedObjectNameException}.
     */
    public static final ObjectName createObjectName(String domain, String key, String value)
        throws IllegalArgumentException
    {
        try
        {
            // Builds a name with one key property: domain "d", key "type" and value "x" give
            // "d:type=x".
            return new ObjectName(domain, key, value);
        }
        catch (MalformedObjectNameException mone)
        {
            throw new IllegalArgumentException(mone);
        }
    }

    /**
     * Crack the specified {@link UndeclaredThrowableException} until its
     * <em>underlying
     * undeclared throwable</em> value is <b>not</b> also an
     * {@link UndeclaredThrowableException}. This tends to be the case when JMX
     * components - such as a remote wrapper - are being employed at either end
     * of the communication channel.
     * 
     * @param ute
     *            The <code>UndeclaredThrowableException</code> under
     *            examination
     * @return The next cause of the exception that is <em>not</em> an
     *         <code>UndeclaredThrowableException</code> instance, or
     *         <code>null</code> if none exist short of the top-level one
     */
    public static Throwable extractUndeclaredCause(UndeclaredThrowableException ute)
    {
        // Unwraps nested wrappers. For example, UTE(UTE(IOException)) returns the IOException. If
        // an inner wrapper has no cause, that wrapper is returned. Null is returned only when the
        // outer one has no cause.
        Throwable t = ute.getUndeclaredThrowable();
        while (t != null && (t instanceof UndeclaredThrowableException))
        {
            Throwable te = ((UndeclaredThrowableException) t)
                    .getUndeclaredThrowable();
            if (te == null)
            {
                break;
            }

            t = te;
        }

        return t;
    }

    /**
     * Returns the MBean object name for the plugin resource based on the
     * specified plugin properties.
     * 
     * @param pluginId
     *            The plugin identifier
     * @param version
     *            The plugin version
     * @param instanceNumber
     *            The plugin instance number
     * @return The formatted MBean {@link ObjectName}
     * @throws IllegalArgumentException
     *             An invalid value was specified
     */
    public static final ObjectName getPluginObjectName(String pluginId,
            String version, int instanceNumber) throws IllegalArgumentException
    {
        try
        {
            // The name format is defined by AgentClientUtil; here only its checked exception
            // becomes unchecked.
            return AgentClientUtil.getPluginObjectName(pluginId, version, instanceNumber);
        }
        catch (MalformedObjectNameException mone)
        {
            throw new IllegalArgumentException(mone);
        }
    }

    /**
     * Returns the MBean object name for the service resource by its identifier.
     * 
     * @param serviceId
     *            The textual identifier for the agent service
     * @return The formatted {@link ObjectName}
     * @throws IllegalArgumentException
     *             The service identifier is invalid
     */
    public static final ObjectName getServiceObjectName(String serviceId)
        throws IllegalArgumentException
    {
        try
        {
            // Used by the connection classes for "SecurityService" and "SessionService".
            return AgentClientUtil.getServiceObjectName(serviceId);
        }
        catch (MalformedObjectNameException mone)
        {
            throw new IllegalArgumentException(mone);
        }
    }
}
