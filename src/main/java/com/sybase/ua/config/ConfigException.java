package com.sybase.ua.config;

/**
 * This class represents any configuration exceptions controlled by Config classes
 */
public class ConfigException extends Exception {

	private static final long serialVersionUID = 1072582635285427807L;

	/**
	 * Creates a exception with the given message
	 * 
	 * @param msg
	 *            Exception message
	 */
	public ConfigException(String msg) {
		super(msg);
	}
	
	/**
	 * Creates an exception with the given message prefix and an underlying cause exception
	 * 
	 * @param msg
	 * @param th
	 */
	public ConfigException(String msg, Throwable th) {
		// The cause's message is appended after a space, e.g. "Cannot read config: file not
		// found"; th must be non-null.
		super(msg + " " + th.getMessage(), th); //$NON-NLS-1$
	}
	
	/**
	 * Creates an exception caused by the given throwable
	 * 
	 * @param th
	 *            Throwable that created this exception
	 */
	public ConfigException(Throwable th) {
		// The message is copied from the cause, so th must be non-null.
		super(th.getMessage(), th);
	}
}
