/*
 * Unchecked exception for failed requests to the MBean server, such as creating, inspecting,
 * type-checking or unregistering an MBean. The MBean name, operation label and parameter type
 * names are available through getters, and the message comes from the cause.
 */
package com.sybase.ua.connection;

import javax.management.ObjectName;

/**
 * Wrapper for JMExceptions that refer to operations sent to the MBeanServer
 * without necessarily involving an operation on an actual mbean
 */
public class RuntimeJmxMBeanServerOperationExceptionWrapper
    extends RuntimeJmxExceptionWrapper
{
    public RuntimeJmxMBeanServerOperationExceptionWrapper( ObjectName name,
                                                         String operationName,
                                                         String[] signature,
                                                         Throwable cause )
    {
        super( cause );
        // The name can be null when createMBean was called without an explicit name.
        _objectName = name;
        _operationName = operationName;
        // Copying means later changes to the caller's array do not change the exception. A null
        // signature becomes an empty array, so getSignature never returns null.
        _signature = ( signature != null ? signature.clone() : new String[0] );
    }
    
    public ObjectName getObjectName()
    { return _objectName; }
    public String getOperationName()
    { return _operationName; }
    /**
     * This returns the internal array itself, so changing its elements changes what this exception
     * reports.
     */
    public String[] getSignature()
    { return _signature; }
    
    private final ObjectName _objectName;
    private final String _operationName;
    private final String[] _signature;
}
