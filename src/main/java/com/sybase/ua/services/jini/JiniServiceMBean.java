package com.sybase.ua.services.jini;

import com.sybase.ua.service.AgentServiceMBean;

/**
 * Jini Service MBean interface.
 * 
 */
public interface JiniServiceMBean extends AgentServiceMBean {

    /** Service version. */
    public static final String SERVICE_VERSION = "3.2.2";

    /** Build number. */
    public static final String BUILD_NUMBER = "4514";

    /** Service ID. */
    public static final String ID = "JiniService";

    /** Default jini policy file name. */
    public static final String DEFAULT_JINI_POLICY_FILE_NAME = "jini.policy";

    /** Default RMID policy file name. */
    public static final String DEFAULT_RMID_POLICY_FILE_NAME = "rmid.policy";

    /** Default HTTP server port. */
    public static final Integer DEFAULT_HTTP_PORT = 9092;

    /** Default Rmid port. */
    public static final Integer DEFAULT_RMID_PORT = 9095;

    /** Default Jini Timeout period. */
    public static final Integer DEFAULT_TIMEOUT = 3600;

    /** The default minimum value allowed for the timeout period in seconds. */
    public static final Integer MIN_TIMEOUT = 30;

    /** Timeout key */
    public static final String PROPERTY_KEY_TIMEOUT = "timeout";

    /**
     * Get the embedded HTTP server port.
     * 
     * @return HTTP server port.
     */
    public abstract Integer getHttpPort();

    /**
     * Get the Rmid port.
     * 
     * @return Rmid port.
     */
    public abstract Integer getRmidPort();

    /**
     * Gets the jini timeout period in seconds.
     * 
     * @return timeout period in seconds.
     */
    public abstract Integer getTimeout();

    /**
     * Sets the embedded HTTP server port.
     * 
     * @param httpPort HTTP server port.
     */
    public abstract void setHttpPort(Integer httpPort);

    /**
     * Sets the Rmid port.
     * 
     * @param rmidPort Rmid port.
     */
    public abstract void setRmidPort(Integer rmidPort);

    /**
     * Sets the jini timeout period in seconds
     * 
     * @param timeout timeout in seconds
     */
    public abstract void setTimeout(Integer timeout);

}
