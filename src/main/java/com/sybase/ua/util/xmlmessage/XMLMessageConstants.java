/*
 * Names the XML tags that XMLMessage writes and reads, fixes the slot each field takes in the
 * arrays from getMessageEntries, and lists numeric message type codes.
 */
package com.sybase.ua.util.xmlmessage;

public interface XMLMessageConstants {

	// Root element tags.

	String MESSAGE_ROOT = "xmlmessage";
	String MESSAGE_VERSION = "ver";
	String MESSAGE_ID = "mid";
	String MESSAGE_ENTRY = "entry";
	
	// List index values from getMessageEntries method.
	int LIST_ARGUMENT_SEQ = 0;
	String MESSAGE_SEQUENCE = "seq";

	int LIST_ARGUMENT_TIMESTAMP = 1;
	String MESSAGE_TIMESTAMP = "dt";
	
	int LIST_ARGUMENT_SOURCE = 2;
	String MESSAGE_SOURCE = "src";
	
	int LIST_ARGUMENT_TYPE = 3;
	String MESSAGE_TYPE = "typ";
	
	int LIST_ARGUMENT_MESSAGE = 4;
	String MESSAGE_MESSAGE = "msg";
	
	int LIST_ARGUMENT_RESOURCE_KEY = 5;
	String MESSAGE_RESOURCE_KEY = "key";
	
	/**
	 * This is also the index of the first caller argument, so bundle patterns start caller
	 * arguments at {6}.
	 */
	int LIST_ARGUMENT_RESERVED_COUNT = 6;
	
	// Argument name.
	String MESSAGE_ARGUMENTS = "args";
	
	// Individual argument.
	String MESSAGE_ARGUMENT = "arg";

	// Log types.

	public final int MESSAGE_TYPE_DATA = 0;
	/**
	 * These codes are only a convention: addMessage writes any int as decimal text, and
	 * getMessageEntries returns it as a String.
	 */
	public final int MESSAGE_TYPE_FATAL = 1;
	public final int MESSAGE_TYPE_ERROR = 2;
	public final int MESSAGE_TYPE_WARN = 3;
	public final int MESSAGE_TYPE_INFO = 4;
	public final int MESSAGE_TYPE_DEBUG = 5;
	public final int MESSAGE_TYPE_REQUESTED_DATA = 6;

}
