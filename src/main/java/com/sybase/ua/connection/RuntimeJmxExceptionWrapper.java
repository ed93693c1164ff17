/*
 * Common unchecked base type for exceptions that carry a JMX failure as their cause, so callers
 * can catch every wrapped JMX error with one type.
 */
package com.sybase.ua.connection;

/**
 * Base class for JMX wrapper exceptions
 */
public class RuntimeJmxExceptionWrapper
    extends RuntimeException
{
    /**
     * The cause must be non-null, because its message is copied to become this exception's
     * message.
     */
    public RuntimeJmxExceptionWrapper( Throwable cause )
    {
        super( cause.getMessage(), cause );
    }
    
    public RuntimeJmxExceptionWrapper( String message, Throwable cause )
    {
        super( message, cause );
    }
}
