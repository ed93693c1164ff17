package com.sybase.ua.util.dao;

/**
 * A failure of a data access object.
 */
public class DAOException extends Exception {

	private static final long serialVersionUID = -5016420153806719339L;

	public DAOException(String message) {
		super(message);
	}

	public DAOException(String message, Throwable cause) {
		super(message, cause);
	}
}
