package com.sybase.ua.services.security.tool;

import java.security.Provider;
import java.security.Security;

/**
 * Class ProviderManager - manages cipher and digest algorithm providers.
 */
public class ProviderManager {

	/**
	 * Validates the provider class.
     * The <code>Provider</code> will automatically be registered with the system 
     * if it is successfully instantiated. 
	 * 
	 * @param cipherProviderClass cipher provider class. 
	 * 
	 * @return provider class if it is valid.
	 * 
	 * @throws InvalidCipherProviderException if class name is missing, the class is not found, the provider is not 
	 * an instance of Provider, or the provider fails to be instantiated. 
	 */
    public static Provider validateProviderClass(String cipherProviderClass) throws InvalidCipherProviderException {
        if (cipherProviderClass == null || cipherProviderClass.trim().equals("")) {
            throw new InvalidCipherProviderException("No provider is provided."); 
        }
        // A provider whose class name matches exactly is already installed. It is returned as is,
        // so repeated calls do not instantiate or register it again.
        Provider[] installedProviders = Security.getProviders(); 
        for (Provider provider : installedProviders) {
        	if (provider.getClass().getName().equals(cipherProviderClass)) {
        		return provider; 
        	}
        }
		Class<?> clazz = null; 
		// try automatic registration 
		try {
			clazz = ProviderManager.class.getClassLoader().loadClass(cipherProviderClass);
		} catch (ClassNotFoundException e) {
			// try again from system classloader 
			try { 
				clazz = ClassLoader.getSystemClassLoader().loadClass(cipherProviderClass); 
			} catch (ClassNotFoundException ex) {
				throw new InvalidCipherProviderException("Cipher provider class not found: " + cipherProviderClass, ex); 
			}
		}
		try {
			// Needs an accessible no-argument constructor. Any other class is rejected before
			// registration.
			Object instance = clazz.newInstance(); 
			if (!(instance instanceof Provider)) {                		
				throw new InvalidCipherProviderException("Cipher provider must be instance of Provider: " + cipherProviderClass); 
			} 			
			// addProvider appends at the lowest priority, so providers installed earlier stay
			// preferred when no provider is named.
			Security.addProvider((Provider)instance); 
			return (Provider)instance; 
		} catch (IllegalAccessException iae) { 
			throw new InvalidCipherProviderException("Failed to instantiate provider - Illegal Access" + cipherProviderClass, iae); 
		} catch (InstantiationException ie) {
			throw new InvalidCipherProviderException("Failed to instantiate provider " + cipherProviderClass, ie); 
		}
    }

    
    private ProviderManager() {
    	// prevent instance creation
    }
}
