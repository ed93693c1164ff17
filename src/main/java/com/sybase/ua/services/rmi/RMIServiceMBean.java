package com.sybase.ua.services.rmi;

import com.sybase.ua.service.AgentServiceMBean;

/**
 * MBean interface definition.
 * Create and start RMI providing RMI related functionality.
 */
public interface RMIServiceMBean extends AgentServiceMBean {
    
    // AgentServiceMBean
    public static final String SERVICE_VERSION = "3.2.2";
    /**
     * These are compile-time constants, so each class that reads one keeps the value it was
     * compiled against until it is rebuilt.
     */
    public static final String BUILD_NUMBER = "4514";
    
    public static final String MESSAGE_RMI_ADDRESS_CHANGE = "RMI Address Change";
    
    // ID
    public static final String ID = "RMIService";
    
    // Startup arguments
    public static final String DEFAULT_PORT = "9999";
    /**
     * Given in seconds: 3600 = 60 × 60. It is kept as a String, like the other defaults and like
     * setTimeout and getTimeout.
     */
    public static final String DEFAULT_TIMEOUT = "3600"; // 1 hour
    public static final int MIN_TIMEOUT = 30;
    public static final String PROPERTY_KEY_TIMEOUT = "timeout";
    public static final String PROPERTY_KEY_HOST = "host";
    public static final String PROPERTY_KEY_PORT = "port";
    public static final String PROPERTY_KEY_ADDRESS = "address";
    /**
     * getAddressType reports one of the two values below, "static" or "dynamic".
     */
    public static final String PROPERTY_KEY_ADDRESS_TYPE = "addressType";
    public static final String PROPERTY_ADDRESS_TYPE_STATIC = "static";
    public static final String PROPERTY_ADDRESS_TYPE_DYNAMIC = "dynamic";
    
    /**
     * @return name of this service.
     */
    public String getName();
    
    /**
     * @return Formed host name by this service.
     */
    public String getHost();
    
    /**
     * @return Formed port by this service.
     */
    public String getPort();
    
    /*
     * @return Address type - static or dynamic.
     */
    public String getAddressType();
    
    /**
     * Administrative operation for changing aliveness timeout.
     * 
     * @param timeout New timeout in seconds.
     */
    public void setTimeout(String timeout);
    
    /*
     * Get aliveness timeout in seconds.
     * 
     * @return Aliveness timeout in seconds.
     */
    public String getTimeout();
    
} // RMIServiceMBean
