/*
 * Tags an agent connection failure with one of the ID_ strings as its category, alongside the
 * usual detail message and cause. Callers can then branch on getMessageID instead of parsing the
 * message text.
 */
package com.sybase.ua;

public class JMXException extends AgentConnectionException {

	static final long serialVersionUID = -1692099730293462703L;

	public static final String ID_CONNECTION_FAILED = "Failed to connect to the agent server";
	
	/**
	 * Each ID doubles as readable text, so it can be shown directly when no detail message is
	 * given.
	 */
	public static final String ID_MALFORMED_MBEAN_NAME = "Malformed MBean name";	public static final String ID_INSTANCE_NOT_FOUND = "MBean instance not found";
	
	/**
	 * The two timeout IDs differ, so a plain timeout can be told apart from one caused by a slow
	 * response.
	 */
	public static final String ID_ATTRIBUTE_NOT_FOUND = "Attribute not found";	public static final String ID_METHOD_NOT_FOUND = "Method not found";	public static final String ID_CONNECTION_TIMED_OUT = "Connection timed out";		public static final String ID_SLOW_CONNECTION_TIMED_OUT = "Connection timed out due to slow response.";
	
	public static final String ID_IO_EXCEPTION = "IO Exception";
	public static final String ID_REFLECTION_EXCEPTION = "Reflection Exception";
	public static final String ID_INTROSPECTION_EXCEPTION = "Introspection Exception";	public static final String ID_OTHER_MBEAN_EXCEPTION = "Other MBean exception";
	public static final String ID_ACCESS_DENIED = "Access denied";
	
	public static final String ID_INVALID_ATTRIBUTE_VALUE = "Invalid attribute value";		public static final String ID_CONNECTION_LOST = "Connection lost";
	public static final String ID_PLUGIN_VERSION_NOT_FOUND = "Plugin version not found";
	public static final String ID_PLUGIN_NOT_LOADED = "Plugin is not loaded";
	public static final String ID_SERVICE_NOT_STARTED = "Service is not started";
	public static final String ID_CANNOT_CREATE_SECURE_CONNECTION = "Cannot create secure connection.";
	
    /**
     * This is set once in every constructor. Nothing here checks that it matches an ID_ constant,
     * so any string, or null, is kept.
     */
    private final String messageID;
    
    public JMXException(String messageID, String msg) {
        super(msg);
        this.messageID = messageID;
    }
    
    public JMXException(String messageID, String msg, Throwable e) {
        super(msg, e);
        this.messageID = messageID;
    }
    
    public JMXException(String messageID, Throwable e) {
        super(e);
        this.messageID = messageID;
    }

	public String getMessageID() {
		return messageID;
	}
}
