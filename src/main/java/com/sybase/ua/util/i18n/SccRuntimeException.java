package com.sybase.ua.util.i18n;

import java.util.Locale;

/**
 * 
 * SccRuntimeException - runtime exception specialized for Localization.
 * 
 * It works with SccLocaleManager for providing a formatter with arguments that
 * are filled in at run-time from the resource bundles.
 * 
 * The resource key specified is an index value that maps to a ResourceBundle
 * value key. The corresponding ResourceBundle formatter for this key is
 * obtained and filled with the arguments given to the exception.
 * 
 * See SccLocaleManager for more information about Sybase locale manager
 * services.
 */

public class SccRuntimeException extends RuntimeException {

	static final long serialVersionUID = 9098670295340109108L;
	protected Object[] args;
	protected String resourceKey;

	/**
	 * Constructs a new exception with the specified detail message.
	 * 
	 * @param defaultMessage is default message that is not looked up using resource
	 *            key
	 * @param resourceKey is key into ResourceBundle's for lookup of format string for translation
	 */
	public SccRuntimeException(final String defaultMessage, final String resourceKey) {
		super(defaultMessage);
		// Must come before checkDefaultMessage, which calls the overridden getMessage and so needs
		// the key. A blank key or blank message throws a plain RuntimeException from the
		// constructor.
		setResourceKey(resourceKey);
		checkDefaultMessage();
	}

	/**
	 * Constructs a new exception with the specified detail message and message
	 * arguments.
	 * 
	 * @param defaultMessage is default message that is not looked up using resource
	 *            key
	 * @param resourceKey is key into ResourceBundle's for lookup of format string for translation
	 * @param args objects are used to fill a correctly indexed formatter from a
	 *            ResourceBundle
	 */
	public SccRuntimeException(final String defaultMessage, final String resourceKey, final Object... args) {
		super(defaultMessage);
		setResourceKey(resourceKey);
		// The check runs with args still null, so a resolved English format is checked with its
		// placeholders unfilled.
		checkDefaultMessage();
		// The varargs array is kept as is. Message resolution writes into it, turning each
		// Throwable argument into its message or class name.
		this.args = args;
	}

	/**
	 * Constructs a new exception with the specified detail message and cause.
	 * 
	 * @param defaultMessage is default message that is not looked up using resource
	 *            key
	 * @param cause Throwable cause is set as the nested Throwable for
	 *            this exception
	 * @param resourceKey is key into ResourceBundle's for lookup of format string for translation
	 */
	public SccRuntimeException(final String defaultMessage, final Throwable cause, final String resourceKey) {
		super(defaultMessage, cause);
		setResourceKey(resourceKey);
		checkDefaultMessage();
	}

	/**
	 * Constructs a new exception with the specified detail message, cause and
	 * message arguments.
	 * 
	 * @param defaultMessage is default message that is not looked up using resource
	 *            key
	 * @param cause Throwable cause is set as the nested Throwable for
	 *            this exception
	 * @param resourceKey is key into ResourceBundle's for lookup of format string for translation
	 * @param args objects are used to fill a correctly indexed formatter from a
	 *            ResourceBundle
	 */
	public SccRuntimeException(final String defaultMessage, final Throwable cause, final String resourceKey,
			final Object... args) {
		super(defaultMessage, cause);
		setResourceKey(resourceKey);
		checkDefaultMessage();
		this.args = args; // Save the replacements
	}

	public Object[] getArgs() {
		return args;
	}

	@Override
	public String getLocalizedMessage() {
		// Uses the default locale; Throwable.toString and stack traces print this text. If the key
		// is not found in that locale, the default message is returned rather than the English
		// one.
		if (!SccLocaleManager.containsKey(getClass().getName(), resourceKey, Locale.getDefault())) {
			return super.getMessage();
		}
		return SccLocaleManager.resolveMessage(getClass().getName(), resourceKey, args);
	}
	@Override		
	public String getMessage() {
		// Checks the English bundles only, so this text can differ from getLocalizedMessage.
		if (!SccLocaleManager.containsKey(getClass(), resourceKey)) {
			return super.getMessage();
		}
		return SccLocaleManager.resolveEnglishMessage(getClass().getName(), resourceKey, args);
	}

	public String getResourceKey() {
		return resourceKey;
	}

	/**
	 * check that the message contains actual contents, that is
	 * not an empty string or null.
	 * 
	 * @throws RuntimeException if the message is null or empty.
	 */
	private void checkDefaultMessage() throws RuntimeException {
		if (getMessage() == null || getMessage().equals("")) {
			throw new RuntimeException(
					"The SccException default message can not be null or blank.");
		}
	}

	/**
	 * check the ResourceKey is not null or empty.
	 * 
	 * @throws RuntimeException if the ResourceKey is null or an empty
	 *                string.
	 */
	private void setResourceKey(String resourceKey) throws RuntimeException {
		if (resourceKey == null || resourceKey.equals("")) {
			throw new RuntimeException(
					"The SccException resource key can not be null or blank.");
		}
		this.resourceKey = resourceKey;
	}
}
