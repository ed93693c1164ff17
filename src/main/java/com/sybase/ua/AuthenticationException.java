package com.sybase.ua;

/**
 * An exception thrown if the credentials are not validated.
 */
public class AuthenticationException extends AgentConnectionException {

	/**
	 * A fixed serialVersionUID keeps this exception's serialized form compatible.
	 */
	static final long serialVersionUID = 5870982948704152326L;

	/**
	 * Create a new AuthenticationException
	 *
	 * @param msg
	 */
	public AuthenticationException(String msg) {
		super(msg);
	}

}
