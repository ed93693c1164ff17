/*
 * Forwards MBeanServerConnection calls to one wrapped connection and turns their checked failures
 * into unchecked ones, so callers need no throws clauses. Methods that can fail with a JMException
 * map it to one of three RuntimeJmxExceptionWrapper subclasses, chosen by the kind of call:
 * attribute access, MBean operation or listener call, or server-level request. Each wrapper
 * records the target ObjectName and a list of names describing the call. IOException is always
 * rethrown as IllegalStateException with the original as cause. The only state is the wrapped
 * connection, fixed at construction, while checkConnection is a static probe that works on any
 * connection without wrapping it.
 */
package com.sybase.ua.connection;

import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.InstanceNotFoundException;
import javax.management.JMException;
import javax.management.MBeanInfo;
import javax.management.MBeanServerConnection;
import javax.management.NotificationFilter;
import javax.management.NotificationListener;
import javax.management.ObjectInstance;
import javax.management.ObjectName;
import javax.management.QueryExp;

// --------------------------------------------------------------------------
/**
 *  An implementation of the MBeanServerConnection interface that wraps any JMX
 * checked exceptions that get thrown into suitable subclasses of
 * RuntimeException (namely subclasses of RuntimeJmxExceptionWrapper).
 * IOExceptions are rethrown as IllegalStateException.
 */

class MBeanServerConnectionDelegate
    implements MBeanServerConnection
{
    /**
     * The connection is stored as given and is not checked, so a null here makes every later
     * delegated call fail with NullPointerException rather than IllegalStateException.
     */
    public MBeanServerConnectionDelegate( MBeanServerConnection conn )
    {
        _connection = conn;
    }
    
    
    /**
     * Do a simple validity check on the specified connection; throw
     * errors if it doesn't look like a connected API
     */
    public static void checkConnection( MBeanServerConnection mbsc )
        throws IllegalStateException
    {
        // Testing null separately gives a distinct message from the case where a real connection
        // fails to answer.
        if ( mbsc == null )
        {
            throw new IllegalStateException( "Connection unavailable (null)" );
        }
        
        // getDefaultDomain serves as a cheap round trip and its result is discarded. Any
        // exception, including runtime ones, counts as unavailable, and the cause is not attached
        // to the thrown exception.
        try
        {
            mbsc.getDefaultDomain();
        }
        catch ( Exception e )
        {
            throw new IllegalStateException( "Connection unavailable" );
        }                

        return;
    }
    
    
    /**
     * InstanceNotFoundException is the only JMX checked exception this call declares, so it is
     * caught by name instead of as JMException.
     */
    public void addNotificationListener( ObjectName name, 
                                         NotificationListener listener,
                                         NotificationFilter filter,
                                         Object handback )
    {
        try
        {
            _connection.addNotificationListener( name, listener, filter, handback );
        }
        catch ( InstanceNotFoundException e )
        {
            // The signature lists the parameter types after the MBean name, which tells this
            // overload apart from the one taking an ObjectName listener.
            throw new RuntimeJmxMBeanOperationExceptionWrapper(
                name,
                "addNotificationListener",
                new String[] { NotificationListener.class.getName(),
                               NotificationFilter.class.getName(),
                               Object.class.getName() },
                e
            );
        }
        catch ( IOException e )
        {
            throw new IllegalStateException( "Connection unavailable", e );
        }
    }    
    
    /**
     * This overload registers another MBean, named by an ObjectName, as the listener, and it is
     * wrapped the same way as the previous one.
     */
    public void addNotificationListener( ObjectName name, 
                                         ObjectName listener,
                                         NotificationFilter filter,
                                         Object handback )
    {
        try
        {
            _connection.addNotificationListener( name, listener, filter, handback );
        }
        catch ( InstanceNotFoundException e )
        {
            throw new RuntimeJmxMBeanOperationExceptionWrapper(
                name,
                "addNotificationListener",
                new String[] { ObjectName.class.getName(),
                               NotificationFilter.class.getName(),
                               Object.class.getName() },
                e
            );
        }
        catch ( IOException e )
        {
            throw new IllegalStateException( "Connection unavailable", e );
        }
    }    

    /**
     * All the checked JMX failures of createMBean, such as an existing name or a registration or
     * reflection error, are JMExceptions, so one catch covers them.
     */
    public ObjectInstance createMBean( String className, 
                            ObjectName name,
                            Object[] params,
                            String[] signature)
    {
        try
        {
            return _connection.createMBean( className, name, params, signature );
        }
        catch ( JMException e )
        {
            // Unlike the operation wrappers, this signature also includes the class name and MBean
            // name types, so it describes the full createMBean overload that was called.
            throw new RuntimeJmxMBeanServerOperationExceptionWrapper( 
                name,
                "createMBean",
                new String[] {
                    String.class.getName(),
                    ObjectName.class.getName(),
                    Object[].class.getName(),
                    String[].class.getName() },
                e 
            );
        }
        catch ( IOException e )
        {
            throw new IllegalStateException( "Connection unavailable", e );
        }
    }
    
    public ObjectInstance createMBean( String className, 
                                       ObjectName name,
                                       ObjectName loaderName,
                                       Object[] params,
                                       String[] signature)
    {
        try
        {
            return _connection.createMBean( className, name, loaderName, params, signature );
        }
        catch ( JMException e )
        {
            // Five entries, with two ObjectNames, identify the overload that takes a class loader
            // name.
            throw new RuntimeJmxMBeanServerOperationExceptionWrapper( 
                    name,
                    "createMBean",
                    new String[] {
                        String.class.getName(),
                        ObjectName.class.getName(),
                        ObjectName.class.getName(),
                        Object[].class.getName(),
                        String[].class.getName() },
                    e 
                );        }
        catch ( IOException e )
        {
            throw new IllegalStateException( "Connection unavailable", e );
        }
    }
    
    public ObjectInstance createMBean( String className,
                                       ObjectName name,
                                       ObjectName loaderName)
    {
        try
        {
            return _connection.createMBean( className, name, loaderName );
        }
        catch ( JMException e )
        {
            throw new RuntimeJmxMBeanServerOperationExceptionWrapper( 
                name,
                "createMBean",
                new String[] {
                    String.class.getName(),
                    ObjectName.class.getName(),
                    ObjectName.class.getName() },
                e 
            );
        }
        catch ( IOException e )
        {
            throw new IllegalStateException( "Connection unavailable", e );
        }
    }
    
    /**
     * The name recorded in the wrapper is the one the caller asked for, which JMX allows to be
     * null.
     */
    public ObjectInstance createMBean( String className, ObjectName name )
    {
        try
        {
            return _connection.createMBean( className, name );
        }
        catch ( JMException e )
        {
            throw new RuntimeJmxMBeanServerOperationExceptionWrapper( 
                name,
                "createMBean",
                new String[] {
                    String.class.getName(),
                    ObjectName.class.getName() },
                e 
            );
        }
        catch ( IOException e )
        {
            throw new IllegalStateException( "Connection unavailable", e );
        }
    }
    
    /**
     * Failures are reported as attribute errors rather than operation errors.
     */
    @Override
    public Object getAttribute( ObjectName name, String attribute )
    {
        try
        {
            return _connection.getAttribute( name, attribute );
        }
        catch ( JMException e )
        {
            // A single attribute is put in a one-element array, so the attribute wrapper always
            // carries an array. For example, a failed read of "Count" records ["Count"].
            throw new RuntimeJmxMBeanAttributeExceptionWrapper( name, new String[] { attribute }, e );
        }
        catch ( IOException e )
        {
            throw new IllegalStateException( "Connection unavailable", e );
        }
    }
    
    @Override
    public AttributeList getAttributes( ObjectName name, String[] attributes)
    {
        try
        {
            // On failure the caller's own array goes into the wrapper by reference, not as a copy.
            return _connection.getAttributes( name, attributes );
        }
        catch ( JMException e )
        {
            throw new RuntimeJmxMBeanAttributeExceptionWrapper( name, attributes, e );
        }
        catch ( IOException e )
        {
            throw new IllegalStateException( "Connection unavailable", e );
        }
    }
    
    /**
     * Only IOException can occur here, so there is no JMX mapping.
     */
    public String getDefaultDomain()
    {
        try
        {
            return _connection.getDefaultDomain();
        }
        catch ( IOException e )
        {
            throw new IllegalStateException( "Connection unavailable", e );
        }
    }
    
    public String[] getDomains()
    {
        try
        {
            return _connection.getDomains();
        }
        catch ( IOException e )
        {
            throw new IllegalStateException( "Connection unavailable", e );
        }
    }
    
    /**
     * Like getDefaultDomain, this call can only fail on the connection itself.
     */
    public Integer getMBeanCount()
    {
        try
        {
            return _connection.getMBeanCount();
        }
        catch ( IOException e )
        {
            throw new IllegalStateException( "Connection unavailable", e );
        }
    }
    
    /**
     * Introspection, reflection and missing-instance failures all arrive as JMException and are
     * reported as a server operation on the given name.
     */
    public MBeanInfo getMBeanInfo( ObjectName name)
    {
        try
        {
            return _connection.getMBeanInfo( name );
        }
        catch ( JMException e )
        {
            throw new RuntimeJmxMBeanServerOperationExceptionWrapper( 
                name,
                "getMBeanInfo",
                new String[] {
                    ObjectName.class.getName() },
                e 
            );
        }
        catch ( IOException e )
        {
            throw new IllegalStateException( "Connection unavailable", e );
        }
    }
    
    public ObjectInstance getObjectInstance( ObjectName name)
    {
        try
        {
            return _connection.getObjectInstance( name );
        }
        catch ( JMException e )
        {
            throw new RuntimeJmxMBeanServerOperationExceptionWrapper( 
                name,
                "getObjectInstance",
                new String[] {
                    ObjectName.class.getName() },
                e 
            );
        }
        catch ( IOException e )
        {
            throw new IllegalStateException( "Connection unavailable", e );
        }
    }
    
    /**
     * The wrapper receives the caller's operation name and signature directly, so it describes the
     * MBean operation itself rather than the invoke call. The signature may be null for a
     * no-argument operation, and the operation wrapper keeps that null.
     */
    public Object invoke( ObjectName name, 
                          String operationName, 
                          Object[] params,
                          String[] signature)
    {
        try
        {
            return _connection.invoke( name, operationName, params, signature );
        }
        catch ( JMException e )
        {
            throw new RuntimeJmxMBeanOperationExceptionWrapper(
                name, 
                operationName,
                signature,
                e );
        }
        catch ( IOException e )
        {
            throw new IllegalStateException( "Connection unavailable", e );
        }
    }
    
    /**
     * A missing MBean surfaces as a wrapped JMException, not as a false result.
     */
    public boolean isInstanceOf( ObjectName name, String className)
    {
        try
        {
            return _connection.isInstanceOf( name, className );
        }
        catch ( JMException e )
        {
            throw new RuntimeJmxMBeanServerOperationExceptionWrapper( 
                name,
                "isInstanceOf",
                new String[] {
                    ObjectName.class.getName(), String.class.getName() },
                e 
            );
        }
        catch ( IOException e )
        {
            throw new IllegalStateException( "Connection unavailable", e );
        }
    }
    
    /**
     * Although the method declares IOException, it never lets one through, because it converts it
     * to IllegalStateException.
     */
    public boolean isRegistered( ObjectName name )
        throws IOException
    {
        try
        {
            return _connection.isRegistered( name );
        }
        catch ( IOException e )
        {
            throw new IllegalStateException( "Connection unavailable", e );
        }
    }
    
    /**
     * The result set comes straight from the connection, and null arguments are passed through
     * with their usual JMX meaning of matching all MBeans.
     */
    public Set<ObjectInstance> queryMBeans( ObjectName name, QueryExp query)
    {
        try
        {
            return _connection.queryMBeans( name, query );
        }
        catch ( IOException e )
        {
            throw new IllegalStateException( "Connection unavailable", e );
        }
    }
    
    public Set<ObjectName> queryNames( ObjectName name, QueryExp query)
    {
        try
        {
            return _connection.queryNames( name, query );
        }
        catch ( IOException e )
        {
            throw new IllegalStateException( "Connection unavailable", e );
        }
    }
    
    /**
     * Missing listener and missing MBean errors are both JMExceptions. Here the signature starts
     * with the MBean name type, unlike the addNotificationListener wrappers.
     */
    public void removeNotificationListener( ObjectName name,
                                            NotificationListener listener,
                                            NotificationFilter filter,
                                            Object handback )
    {
        try
        {
            _connection.removeNotificationListener( name, listener, filter, handback );
        }
        catch ( JMException e )
        {
            throw new RuntimeJmxMBeanOperationExceptionWrapper(
                    name,
                    "removeNotificationListener",
                    new String[] { ObjectName.class.getName(),
                                   NotificationListener.class.getName(),
                                   NotificationFilter.class.getName(),
                                   Object.class.getName() },
                    e
                );
        }
        catch ( IOException e )
        {
            throw new IllegalStateException( "Connection unavailable", e );
        }
    }
    
    /**
     * The two-argument form removes every registration of this listener on the MBean, whatever
     * filter and handback were used.
     */
    public void removeNotificationListener(
                        ObjectName name,
                        NotificationListener listener)
    {
        try
        {
            _connection.removeNotificationListener( name, listener );
        }
        catch ( JMException e )
        {
            throw new RuntimeJmxMBeanOperationExceptionWrapper(
                    name,
                    "removeNotificationListener",
                    new String[] { ObjectName.class.getName(),
                                   NotificationListener.class.getName()},
                    e
                );        }
        catch ( IOException e )
        {
            throw new IllegalStateException( "Connection unavailable", e );
        }        
    }
    
    /**
     * This form removes only the registration of the listener MBean that matches the exact filter
     * and handback.
     */
    public void removeNotificationListener(
                        ObjectName name, 
                        ObjectName listener,
                        NotificationFilter filter,
                        Object handback)
    {
        try
        {
            _connection.removeNotificationListener( name, listener, filter, handback );
        }
        catch ( JMException e )
        {
            throw new RuntimeJmxMBeanOperationExceptionWrapper(
                    name,
                    "removeNotificationListener",
                    new String[] { ObjectName.class.getName(),
                                   ObjectName.class.getName(),
                                   NotificationFilter.class.getName(),
                                   Object.class.getName() },
                    e
                );
        }
        catch ( IOException e )
        {
            throw new IllegalStateException( "Connection unavailable", e );
        }        
    }
    
    
    /**
     * This is the ObjectName-listener counterpart of the two-argument removal, with the same
     * wrapping.
     */
    public void removeNotificationListener(
                      ObjectName name,
                      ObjectName listener)
    {
        try
        {
            _connection.removeNotificationListener( name, listener );
        }
        catch ( JMException e )
        {
            throw new RuntimeJmxMBeanOperationExceptionWrapper(
                    name,
                    "removeNotificationListener",
                    new String[] { ObjectName.class.getName(),
                                   ObjectName.class.getName() },
                    e
                );
        }
        catch ( IOException e )
        {
            throw new IllegalStateException( "Connection unavailable", e );
        }        
    }
    
    /**
     * The attribute name is read only when the call fails, so the wrapper reports it the same way
     * as getAttribute.
     */
    public void setAttribute( ObjectName name, 
                              Attribute attribute)
    {
        try
        {
            _connection.setAttribute( name, attribute );
        }
        catch ( JMException e )
        {
            throw new RuntimeJmxMBeanAttributeExceptionWrapper( 
                name, new String[] { attribute.getName() }, e );
        }
        catch ( IOException e )
        {
            throw new IllegalStateException( "Connection unavailable", e );
        }        
    }
    
    /**
     * The wrapper needs plain names while the caller passed Attribute objects, so the names are
     * rebuilt only on failure.
     */
    public AttributeList setAttributes( ObjectName name, 
                                        AttributeList attributes)
    {
        try
        {
            return _connection.setAttributes( name, attributes );
        }
        catch ( JMException e )
        {
            // For example, a list holding A=1 and B=2 gives ["A", "B"], in list order.
            List<String> attnames = new LinkedList<String>();
            Iterator<Object> iterator = attributes.iterator();
            while ( iterator.hasNext() )
            {
                Attribute att = (Attribute) iterator.next();
                attnames.add( att.getName() );
            }

            // Passing an array of the right size lets toArray fill it directly and return a
            // String[].
            throw new RuntimeJmxMBeanAttributeExceptionWrapper( 
                name, attnames.toArray( new String[ attnames.size() ] ), e );
        }
        catch ( IOException e )
        {
            throw new IllegalStateException( "Connection unavailable", e );
        }                
    }
    
    /**
     * Deregistration failures, such as an unknown name or a preDeregister error, are reported as a
     * server operation.
     */
    public void unregisterMBean( ObjectName name)
    {
        try
        {
            _connection.unregisterMBean( name );
        }
        catch ( JMException e )
        {
            throw new RuntimeJmxMBeanServerOperationExceptionWrapper( 
                name,
                "unregisterMBean",
                new String[] {
                    ObjectName.class.getName() },
                e 
            );
        }
        catch ( IOException e )
        {
            throw new IllegalStateException( "Connection unavailable", e );
        }        
    }
    
    
    /**
     * The one delegate target, which is final and shared by every method.
     */
    private final MBeanServerConnection _connection;
}
