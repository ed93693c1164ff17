package com.sybase.ua.connection;

import com.sybase.ua.AuthenticationException;
import com.sybase.ua.JMXException;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class runs a separate thread to actually do the job of establishing the
 * connection to the agent server through JMX.
 * <p>
 * The connection attempt has to be handled in a separate thread because the
 * connect call blocks if the URL is unreachable, so the
 * {@code STATUS_COMPLETED_SUCCESSFULLY} and {@code STATUS_EXCEPTION_OCCURRED}
 * indicators cannot be set on the "external" connection attempt request
 * object. Therefore wait on {@code monitor} as an indication that either way,
 * the connection attempt has completed and the thread is no longer running.
 */
class ConnectionWorkingThread extends Thread
{
    /**
     * The connection to the agent server was established successfully. This
     * means that both the connection and the session have been established.
     */
    public static final int STATUS_COMPLETED_SUCCESSFULLY = 0;

    /**
     * An exception occurred during the connection attempt
     */
    public static final int STATUS_EXCEPTION_OCCURRED = 1;

    /**
     * Shared by every connection attempt; the debug calls below are guarded so their messages are
     * only built when debug logging is on.
     */
    private static final Log        log = LogFactory.getLog(ConnectionWorkingThread.class);
    private final AgentConnectionImpl   agentConnection;
    private       Map<String,Object>  jmxConnectorMap;
    private final Map<String,Object>  credentialMap;
    private final Object              password;
    /**
     * -1 is neither outcome and stays so until run() reaches one of its exits, so getStatus()
     * returns -1 while the attempt is still under way.
     */
    private       int                 status = -1;
    private       Exception           exception;
    private final Object              monitor;

    /**
     * Construct the connection thread for the given agent connection.
     * 
     * @param agentConnection
     *         The agent that is attempting to establish a connection with the
     *         agent server
     * @param jmxConnectorMap
     *         The map object for JMX
     * @param credentialMap
     *         The map object containing the user credentials
     * @param password
     *         The password for this user
     */
    public ConnectionWorkingThread(AgentConnectionImpl agentConnection,
            Map<String,Object> jmxConnectorMap, Map<String,Object> credentialMap,
            Object password)
    {
        super("ConnectionWorkingThread");
        this.agentConnection = agentConnection;
        this.jmxConnectorMap = jmxConnectorMap;
        this.credentialMap = credentialMap;
        this.password = password;
        // Private to this attempt, so notifyAll() wakes only callers waiting on this thread and no
        // other lock holder.
        monitor = new Object();
    }

    /**
     * Get the Exception if there was one thrown while attempting to connect to
     * the agent connection, or {@code null} if there was no exception.
     * 
     * @return The Exception
     */
    public Exception getException()
    {
        return exception;
    }

    /**
     * Get the monitor for this working thread. It is notified once the
     * connection attempt has completed.
     * 
     * @return The monitor
     */
    public Object getMonitor()
    {
        return monitor;
    }

    /**
     * After the thread stops running, {@code exception} is set if there was an
     * exception thrown while attempting to connect to the server, and
     * {@link #status} is set to the return code.
     * 
     * @return One of {@link #STATUS_COMPLETED_SUCCESSFULLY} or
     *         {@link #STATUS_EXCEPTION_OCCURRED}
     */
    public int getStatus()
    {
        return status;
    }

    /**
     * Runs the called-for thread operation.
     */
    @Override
    public void run()
    {
        // set default connection.check.period to avoid interference of the
        // JMXConnectioExpiryTimer task
        if (null == jmxConnectorMap)
        {
            // With no map from the caller a fresh one is used. A check period of 0 is set so the
            // connector's own connection checking does not run alongside the expiry timer.
            jmxConnectorMap = new HashMap<String,Object>(1);
            jmxConnectorMap.put(
                "jmx.remote.x.client.connection.check.period", new Long(0));
        }
        else if (jmxConnectorMap.containsKey("jmx.remote.x.client.connection.check.period") == false)
        {
            // A check period the caller put in the map is kept; only a missing one gets the
            // default of 0. The caller's map is changed in place, credentials included.
            jmxConnectorMap.put("jmx.remote.x.client.connection.check.period",
                    new Long(0));
        }

        // now set the credentials for the connection
        jmxConnectorMap.put(JMXConnector.CREDENTIALS, credentialMap);

        try
        {
            // This call can block for as long as the URL is unreachable, which is why the attempt
            // runs on its own thread. The connector is stored on the agent connection before any
            // session exists.
            agentConnection.jmxConn = JMXConnectorFactory.connect(
                agentConnection.getAgentURL().getJmxServiceURL(), jmxConnectorMap);
        }
        catch (java.io.IOException e)
        {
            // Each exit sets status and exception before notifying, so a waiter woken by the
            // monitor reads the final outcome. Each early return must notify, or a waiter on the
            // monitor is never woken.
            status = STATUS_EXCEPTION_OCCURRED;
            exception = new JMXException("Failed to connect to the agent server",
                    "Failed to connect to " +
                    agentConnection.getAgentURLAsString() + ". " +
                    e.getMessage(), e);
            synchronized (monitor)
            {
                monitor.notifyAll();
            }
            return;
        }
        catch (SecurityException e)
        {
            status = STATUS_EXCEPTION_OCCURRED;
            // A SecurityException from connect is reported as an authentication failure and not as
            // a connection failure.
            exception = new AuthenticationException(
                    "Failed to connect to " + agentConnection.getAgentURLAsString() +
                    ", probably because the agent is protected and requires" +
                    " credentials." + e.getMessage());
            synchronized (monitor)
            {
                monitor.notifyAll();
            }
            return;
        }

        // provide the user name and password to the agent server and confirm
        // that they were validated
        try
        {
            // Session, connected flag and agent info are set up in this order. Any exception from
            // them, or from the steps up to the listener hook, ends in STATUS_EXCEPTION_OCCURRED
            // with that exception kept as is.
            agentConnection.createSession(agentConnection.getUsername(), password);
            agentConnection.setConnected(true);
            agentConnection.createAgentInfo();
            // If the current version is 1.5+ do time discovery
            if (!agentConnection.isServerVersionOlderThan("1.5.0"))
            {
                // Time discovery only runs against servers at 1.5.0 or newer; older servers leave
                // the time fields untouched.
                Long serverTime = null;
                try
                {
                    serverTime = (Long)agentConnection.invokeAgentServiceMethod("EnvironmentDiscoveryService", "retrieveServerTime", null, null);
                }
                catch (Exception ex)
                {
                    // A failed server time query does not fail the connection; the client clock is
                    // used, so serverTimeDiff comes out at about 0.
                    if (log.isDebugEnabled())
                    {
                        log.debug("Failed to retrieve the server time.  Using client time. " + ex.getMessage());
                    }
                    //Something went wrong, fall back to client time
                    serverTime = new Long(new Date().getTime());
                }
                agentConnection.timeCreated = new Date().getTime();
                // Offset to add to client time to get server time. Example: server time 1,000,500
                // and timeCreated 1,000,000 give serverTimeDiff 500.
                agentConnection.serverTimeDiff = serverTime - agentConnection.timeCreated;
                // Last activity is kept in server time: with the numbers above, 1,000,000 + 500 =
                // 1,000,500.
                agentConnection.lastActivityTime = new Date(agentConnection.timeCreated)
                    .getTime() + agentConnection.serverTimeDiff;
                // Hook up the idle timeout listener
                agentConnection.setupConnectionListenerHook();
            }
        }
        catch (Exception ex)
        {
            if (log.isDebugEnabled())
            {
                log.debug("Connection attempt failed with exception " + ex.getMessage(), ex);
            }
            status = STATUS_EXCEPTION_OCCURRED;
            exception = ex;
            synchronized (monitor)
            {
                monitor.notifyAll();
            }
            return;
        }
        /*
         * Setup a shutdown hook so that the connection is cleaned up when the
         * JVM exits.
         */
        agentConnection.setConnectionCleanupHook(new ConnectionCleanupHook(
                agentConnection));
        // Only a fully successful attempt registers a hook. The hook is also kept on the agent
        // connection, so the same instance is the one registered with the runtime.
        Runtime.getRuntime().addShutdownHook(agentConnection.getConnectionCleanupHook());
        // Set before notifying, for the same reason as on the failure paths.
        status = STATUS_COMPLETED_SUCCESSFULLY;
        synchronized (monitor)
        {
            monitor.notifyAll();
        }
    }
}
