/*
 * Unchecked exception that holds the MBean name and the attribute names involved when reading or
 * writing attributes failed. Its message is taken from the cause.
 */
package com.sybase.ua.connection;

import javax.management.ObjectName;

/**
 * Wrapper for JMExceptions that occur when reading or setting MBean
 * attributes
 */
public class RuntimeJmxMBeanAttributeExceptionWrapper
    extends RuntimeJmxExceptionWrapper
{
    public RuntimeJmxMBeanAttributeExceptionWrapper( ObjectName name,
                                                     String[] attributeNames,
                                                     Throwable cause )
    {
        super( cause );
        _objectName = name;
        // The array is kept by reference as passed.
        _attributeNames = attributeNames;
    }

    private final ObjectName _objectName;
    private final String[] _attributeNames;
}
