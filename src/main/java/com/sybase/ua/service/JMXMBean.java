package com.sybase.ua.service;

/**
 * Base MBean interface for all JMX related beans.
 * 
 *
 */
public interface JMXMBean {
    /**
     * Domain.
     */
    public static final String DOMAIN = "JMX";
}
