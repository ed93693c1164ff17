/*
 * Unchecked exception that holds the MBean name, operation name and parameter type names of a
 * failed MBean operation or listener call, with the cause's message.
 */
package com.sybase.ua.connection;

import javax.management.ObjectName;

/**
 * Wrapper for JMExceptions that refer to actual MBean operations
 */
public class RuntimeJmxMBeanOperationExceptionWrapper
    extends RuntimeJmxExceptionWrapper
{
    public RuntimeJmxMBeanOperationExceptionWrapper( ObjectName name,
                                                     String operationName,
                                                     String[] signature,
                                                     Throwable cause )
    {
        super( cause );
        _objectName = name;
        _operationName = operationName;
        // The signature is stored unchanged and may be null, for example when invoke was called
        // with no signature.
        _signature = signature;
    }
    
    private final ObjectName _objectName;
    private final String _operationName;
    private final String[] _signature;
}
