package com.sybase.ua.util;

/**
 * Implementations report failure by throwing an unchecked exception, not by returning null.
 */
public interface IBuilder<T> {

    /**
     * Builds the target object, throwing an error if it cannot be built.
     * @return Build for the target type <T>
     * @throws RuntimeException thrown when building Fail
     */
    public T build();
    
}
