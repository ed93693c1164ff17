package com.sybase.ua;

/**
 * Exception thrown when a given agent URL is invalid
 *
 */
public class InvalidAgentURLException extends AgentConnectionException {
	/**
	 * A fixed serialVersionUID keeps this exception's serialized form compatible.
	 */
	static final long serialVersionUID = -965532236603631438L;

	/**
	 * @param msg the detail message
	 */
	public InvalidAgentURLException(String msg) {
		super(msg);
	}
}
