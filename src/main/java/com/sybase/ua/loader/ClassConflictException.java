/*
 * Checked exception that carries only a message text.
 */
package com.sybase.ua.loader;

public class ClassConflictException extends Exception {

	private static final long serialVersionUID = 371846568452349534L;

	public ClassConflictException(String msg) {
		super(msg);
	}
}
