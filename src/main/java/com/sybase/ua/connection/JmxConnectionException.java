package com.sybase.ua.connection;

import javax.management.remote.JMXServiceURL;

/**
 * <p>
 * This exception is thrown when an attempt to connect to the remote JMX agent
 * fails
 * </p>
 */
public class JmxConnectionException extends RuntimeException
{
    /**
     * The URL that could not be connected to
     */
    private JMXServiceURL _url;

    /**
     * Create a JMX connection exception with the specified URL, message and root
     * cause.
     * 
     * @param url
     *            The remote server details to which the client was trying to
     *            connect
     * @param message
     *            The message that indicates what went wrong
     * @param cause
     *            The root cause of the connection failure
     */
    public JmxConnectionException(JMXServiceURL url, String message, Throwable cause)
    {
        // Unchecked, so connect methods can throw it without declaring it.
        super(message, cause);
        // Stored as given, null included; getConnectionUrl() returns it unchanged.
        _url = url;
    }
    
    /**
     * Create a JMX connection exception with the specified URL and message.
     * 
     * @param url
     *            The remote server details to which the client was trying to
     *            connect
     * @param message
     *            The message that indicates what went wrong
     */
    public JmxConnectionException(JMXServiceURL url, String message)
    {
        // No root cause is attached, so getCause() returns null.
        super(message);
        _url = url;
    }
    
    /**
     * Create a JMX connection exception with the specified URL and root
     * cause.
     * 
     * @param url
     *            The remote server details to which the client was trying to
     *            connect
     * @param cause
     *            The root cause of the connection failure
     */
    public JmxConnectionException(JMXServiceURL url, Throwable cause)
    {
        super(cause);
        _url = url;
    }
    
    /**
     * Returns the associated connection URL
     * 
     * @return The URL
     */
    public JMXServiceURL getConnectionUrl()
    {
        return _url;
    }
}
