package com.sybase.ua;

/**
 * This exception is thrown when a login module cannot be found.
 *
 */
public class LoginModuleNotFoundException extends AgentConnectionException {

	/**
	 * A fixed serialVersionUID keeps this exception's serialized form compatible.
	 */
	static final long serialVersionUID = -8427987715072874600L;

	/**
	 * Creates a new exception
	 *
	 * @param msg
	 */
	public LoginModuleNotFoundException(String msg) {
		super(msg);
	}
}
