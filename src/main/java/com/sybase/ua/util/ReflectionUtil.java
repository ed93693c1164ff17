package com.sybase.ua.util;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ReflectionUtil
{
    
    /*****************************************************************************
     * Gets the value of a public field.
     * 
     * @param objectInstance
     *            The instance to get from.
     * @param fieldName
     *            The name of the field.
     * @return the field value, as an object.
     * @exception Exception
     *                Any reflection (runtime) exceptions.
     */
    public static Object getField( Object objectInstance, String fieldName )
        throws Exception
    {
        // Only public fields of the runtime class or its supertypes are found; anything else
        // raises NoSuchFieldException. A null instance throws NullPointerException.
        Class theClass = objectInstance.getClass();
        Field field = theClass.getField( fieldName );
        Object returnValue = field.get( objectInstance );
        return returnValue;
    }
    
    public static boolean hasMethod( Object objectInstance, String methodName, Class [] paramTypes )
    {
        Method method = null;
        
        try
        {
            // Only public methods with exactly these parameter types count. getMethod never
            // returns null, so a missing method shows only as the exception.
            method = objectInstance.getClass().getMethod( methodName, paramTypes );
            return method != null;
        }
        catch( NoSuchMethodException e )
        {
            return false;
        }
    }
    
    public static Object invoke( Object objectInstance, String methodName, Class [] paramTypes,
                                 Object [] paramValues ) throws Exception
    {
        Class theClass = objectInstance.getClass();
        Method method = theClass.getMethod( methodName, paramTypes );
        // Exceptions thrown by the target method arrive wrapped in InvocationTargetException.
        Object returnValue = method.invoke( objectInstance, paramValues );
        return returnValue;
    }
    
    /*****************************************************************************
     * Inspects the specified name to determine if it is part of the specified java package.
     * 
     * @param name
     *            The unique name (or path) of the element to check.
     * @param javaPackage
     *            The Java package to check against.
     * @return true if the name starts with the Java package name, false if not.
     */
    public static boolean isNameUnderPackage( String name, Package javaPackage )
    {
        String packageName = javaPackage.getName(); // e.g. com.sybase.ua.plugins.seimpl
        
        // A plain prefix test on the name string; no separator after the package name is required.
        return name.startsWith( packageName );
    }
    
}
