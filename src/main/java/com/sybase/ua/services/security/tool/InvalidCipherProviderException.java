package com.sybase.ua.services.security.tool;

/**
 * Thrown when a cipher provider class is missing, can not be loaded or is not a provider.
 */
public class InvalidCipherProviderException extends Exception {

	private static final long serialVersionUID = -2318640557211846263L;

	public InvalidCipherProviderException(String message) {
		super(message);
	}

	public InvalidCipherProviderException(String message, Throwable cause) {
		super(message, cause);
	}
}
