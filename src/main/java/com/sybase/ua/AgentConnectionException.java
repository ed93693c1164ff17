package com.sybase.ua;

import java.rmi.RemoteException;

/**
 * Signals an error related to the oprtion of an agent connection object.
 */
public class AgentConnectionException extends RemoteException {

	/** The Constant serialVersionUID. */
	static final long serialVersionUID = 9098670295340109109L;

	/**
	 * Create an exception with the given cause.
	 * @param cause the causing exception.
	 */
	public AgentConnectionException(Throwable cause) {
		super(cause.toString(), cause);
	}

	/**
	 * Create an exception with the given message.
	 * @param message descriptive message of the exception.
	 */
	public AgentConnectionException(String message) {
		super(message);
	}

	/**
	 * Create an exception with the given message and cause.
	 * @param message descriptive message of the exception.
	 * @param cause the causing exception.
	 */
	public AgentConnectionException(String message, Throwable cause) {
		super(message + ' ' + cause.toString(), cause);
	}

}
