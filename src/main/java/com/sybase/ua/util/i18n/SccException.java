/*
 * Checked exception that carries a resource key and optional format arguments and gets its text
 * from SccLocaleManager, looked up by the runtime class name. getMessage formats the English entry
 * and getLocalizedMessage the default-locale entry; either falls back to the constructor's default
 * message when no bundle holds the key. Each constructor stores the key first, then validates the
 * message.
 */
package com.sybase.ua.util.i18n;

import java.util.Locale;

public class SccException extends Exception {
	static final long serialVersionUID = 9098670295340109109L;
	
	Object[] args = null;
	String resourceKey = null;
	

	/*
	 * Constructs a new exception with the specified detail message.
	 */

	public SccException(final String defaultMessage, final String resourceKey) {
		super(defaultMessage);

		// The key must be set first, because checkDefaultMessage calls getMessage, which looks the
		// key up.
		this.setResourceKey(resourceKey);
		checkDefaultMessage();
	}

	/*
	 * Constructs a new exception with the specified detail message and
	 * message arguments.
	 */
	public SccException(final String defaultMessage, final String resourceKey,
			final Object... args) {
		super(defaultMessage);

		this.setResourceKey(resourceKey);
		checkDefaultMessage();
		// Args are set only after the check, so a message resolved during validation is formatted
		// without arguments.
		this.args = args;
	}

	/*
	 * Constructs a new exception with the specified detail message and cause.
	 */

	public SccException(final String defaultMessage, final Throwable cause,
			final String resourceKey) {

		super(defaultMessage, cause);

		this.setResourceKey(resourceKey);
		checkDefaultMessage();
	}

	/*
	 * Constructs a new exception with the specified detail message, cause and
	 * message arguments.
	 */

	public SccException(final String defaultMessage, final Throwable cause,
			final String resourceKey, final Object... args) {

		super(defaultMessage, cause);

		this.setResourceKey(resourceKey);
		checkDefaultMessage();
		this.args = args; 
	}

	public Object[] getArgs() {
		return args;
	}

	public String getLocalizedMessage() {
		// resolveMessage replaces Throwable entries of args in place with their messages, so
		// getArgs afterwards returns those strings.
		if (!SccLocaleManager.containsKey(this.getClass().getName(), resourceKey, Locale.getDefault())) {
			return super.getMessage();
		}
		return SccLocaleManager.resolveMessage(this.getClass().getName(),
				resourceKey, args);
	}
	
	public String getMessage() { 
		// Class names outside com.sybase.scc. yield no bundle candidates, so they always get the
		// default message.
		if (!SccLocaleManager.containsKey(this.getClass(), resourceKey)) {
			return super.getMessage();
		}
		return SccLocaleManager.resolveEnglishMessage(this.getClass().getName(),
				resourceKey, args);
	} 

	public String getResourceKey() {
		return this.resourceKey;
	}

	private void checkDefaultMessage() throws RuntimeException {
		if (getMessage() == null || getMessage().equals("")) {
			throw new RuntimeException(
					"The LocalizedException default message can not be null or blank.");
		}
	}

	private void setResourceKey(String resourceKey) throws RuntimeException {
		// Only null and empty keys are rejected; a key of spaces passes.
		if (resourceKey == null || resourceKey.equals("")) {
			throw new RuntimeException(
					"The LocalizedException resource key can not be null or blank.");
		}
		this.resourceKey = resourceKey;
	}
}
