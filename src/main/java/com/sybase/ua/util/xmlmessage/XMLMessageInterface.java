package com.sybase.ua.util.xmlmessage;

import java.util.ResourceBundle;

/**
 * getMessageEntries and getMessages(ResourceBundle) share one layout: XMLMessage hands the full
 * entry array to MessageFormat, so a resource string's first caller argument is {6}, matching
 * LIST_ARGUMENT_RESERVED_COUNT, not {0}. Every method declares Exception, so callers going through
 * this interface must catch or rethrow even for addMessage, which XMLMessage implements without a
 * throws clause. getMessageId returns the id recorded in the message, not the latest one given
 * out.
 */
public interface XMLMessageInterface {

/**
 * Add a message to the XML message. A mix of both resource key approach and actual message is
 * recommended. The key should be listed in case it's difficult to view the text in a different language.
 * 
 * @param messageType message type to use for this message
 * @param message message to use (direct English language version).  Use null if no message used.
 * @param resourceKey key to be used. Use null if no key used. The corresponding resource needs to have place holders
 * for the values that might have been provided as argument parameters. 
 * @param arguments array of values for this particular message entry.
 */
	public abstract void addMessage(int messageType, String message,
			String resourceKey, String[] arguments) throws Exception;

	/**
	 * Decode the XML string into the rootElement.
	 * 
	 * @param xmlString message XML string.
	 */
	public abstract void decodeMessages(String xmlString) throws Exception;

	/**
	 * Encode the message entries in rootElement into a string.
	 * 
	 * @return encoded XMLMessage string.
	 */
	public abstract String encodeMessages() throws Exception;

	/**
	 * Returns an array of objects array where each entry in the main array represents one message. Each element of the arguments array will contain the fields corresponding to
	 * the LIST_* constants in the XMLMessageConstants interface.
	 * 
	 * @return array of messages converted to an array of Objects[].
	 */
	public abstract Object[] getMessageEntries() throws Exception;

	/**
	 * Obtain the number associated with this XMLMessage object.
	 * @return numeric identifier associated with the XMLMessage.
	 */
	public abstract long getMessageId() throws Exception;

	/**
	 * Obtain the actual message string embedded in the XMLMessage set of messages. This is returned without any formating using arguments since this is the straight text of the
	 * message element.
	 * 
	 * @return array of each message elements.
	 */
	public abstract String[] getMessages() throws Exception;

	/**
	 * Obtain the actual message string embedded in the XMLMessage set of messages. This relies on the resource key to create the message including any arguments that might have
	 * been passed in.
	 * 
	 * @param res resource bundle containing the resource values matching the keys.
	 * 
	 * @return array of each message elements.
	 */
	public abstract String[] getMessages(ResourceBundle res) throws Exception;

}
