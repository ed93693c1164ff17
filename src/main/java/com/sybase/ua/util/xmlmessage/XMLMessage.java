/*
 * Builds and reads an XML document of message entries held in one JDOM root element. The
 * constructor seeds the root with a format version and an id drawn from a counter shared by every
 * instance. Each addMessage call appends one entry, numbered per instance. encodeMessages turns
 * the root into text, and decodeMessages replaces the root with a parsed string. getMessageEntries
 * flattens each entry into an Object[] laid out by the LIST_ARGUMENT_* indexes, which both
 * getMessages overloads then read.
 */
package com.sybase.ua.util.xmlmessage;

import com.sybase.ua.util.jdom.JDomUtil;

import java.text.DateFormat;
import java.text.MessageFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.ResourceBundle;
import java.util.TimeZone;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jdom.Document;
import org.jdom.Element;

public class XMLMessage implements XMLMessageInterface, XMLMessageConstants {

	private static Log log = LogFactory.getLog(XMLMessage.class);

	private static final String version = "2.0";

	/**
	 * decodeMessages replaces this element wholesale, so after a decode it holds the parsed root
	 * and none of the entries this instance added.
	 */
	private Element rootElement = new Element(MESSAGE_ROOT); 

	/**
	 * Shared by all instances and changed only inside the synchronized getNextId; because it is
	 * incremented before being returned, the first id given out is 2.
	 */
	private static long messageId = 1; 
	
	/**
	 * Counts addMessage calls on this instance only; decodeMessages neither reads nor resets it,
	 * so entries added after a decode continue this count.
	 */
	private long messageSequence = 0;
	
	private String messageSource = "XMLMessage";

	public XMLMessage(String messageSource) {

		this.messageSource = messageSource;
		rootElement = new Element(MESSAGE_ROOT);

		Element versionElement = new Element(MESSAGE_VERSION);
		versionElement.setText(version);
		rootElement.addContent(versionElement);

		// The shared counter advances once per construction, even if the root is later replaced by
		// decodeMessages.
		long id = getNextId();
		Element messageIdElement = new Element(MESSAGE_ID);
		messageIdElement.setText(String.valueOf(id));
		rootElement.addContent(messageIdElement);
	}

	@Override
	public void addMessage(int messageType, String message,
			String resourceKey, String[] arguments) {

		Element contentEntryElement = new Element(MESSAGE_ENTRY);
		
		Element dateTimeStampElement = new Element(MESSAGE_TIMESTAMP);
		// The time is formatted in GMT using the default locale's DateFormat.getInstance pattern,
		// so the stored text varies by locale and is only ever read back as a string.
		Date timestamp = Calendar.getInstance(TimeZone.getTimeZone("GMT")).getTime();
		DateFormat gmtFormat = DateFormat.getInstance();
		gmtFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
		dateTimeStampElement.setText(gmtFormat.format(timestamp));
		contentEntryElement.addContent(dateTimeStampElement);
		
		Element sourceApplicationElement = new Element(MESSAGE_SOURCE);
		sourceApplicationElement.setText(messageSource);
		contentEntryElement.addContent(sourceApplicationElement);
		
		// Incremented before use, so the first entry of an instance gets seq 1.
		messageSequence++;
		Element sequenceElement = new Element(MESSAGE_SEQUENCE);
		sequenceElement.setText(String.valueOf(messageSequence));
		contentEntryElement.addContent(sequenceElement);
		
		Element messageElement = new Element(MESSAGE_TYPE);
		messageElement.setText(Integer.toString(messageType)); 
		contentEntryElement.addContent(messageElement);

		// Both null and empty text omit the msg element, and getMessageEntries then reports "" for
		// it.
		if (message != null && !message.equals("")) {
			Element localizedElement = new Element(MESSAGE_MESSAGE);
			localizedElement.setText(message);
			contentEntryElement.addContent(localizedElement);
		}

		// Only null omits the key; getMessageEntries then reports null in that slot, which makes
		// getMessages(ResourceBundle) fall back to the plain message.
		if (resourceKey != null) {
			Element resourceKeyElement = new Element(MESSAGE_RESOURCE_KEY);
			resourceKeyElement.setText(resourceKey);
			contentEntryElement.addContent(resourceKeyElement);
		}

		// An empty array still writes an empty args element.
		if (arguments != null) {
			
			Element argumentsElement = new Element(MESSAGE_ARGUMENTS);

			for (int ndx = 0; ndx < arguments.length; ndx++) {

				Element argumentElement = new Element(MESSAGE_ARGUMENT);
				// The index attribute is never read back; getMessageEntries relies on document
				// order instead.
				argumentElement.setAttribute("index", Integer.toString(ndx));
				argumentElement.setText(arguments[ndx]);

				argumentsElement.addContent(argumentElement);
			}
			contentEntryElement.addContent(argumentsElement);
		}

		rootElement.addContent(contentEntryElement);
	}

	public void decodeMessages(String xmlString) throws Exception {
		
			log.debug(xmlString);
			
			Document xmlDocument = JDomUtil.getDocument(xmlString);
			rootElement = xmlDocument.getRootElement();
	}

	public String encodeMessages() throws Exception {

		String xmlString = null;

		if (rootElement != null)
			xmlString = JDomUtil.toString(rootElement);

		return xmlString;

	}

	public Object[] getMessageEntries() throws Exception {
		
			List entryList = rootElement.getChildren(MESSAGE_ENTRY);
			
			Object[] messageList = new Object[entryList.size()]; 
			
			for (int ndx = 0; ndx < entryList.size(); ndx++) { 

				Element messageEntryElement = (Element) entryList.get(ndx);
				
				Element argumentsElement = messageEntryElement
						.getChild(MESSAGE_ARGUMENTS);
				// Entries added without arguments have no arguments element.
				List argumentsList = (argumentsElement != null) ? argumentsElement
						.getChildren(MESSAGE_ARGUMENT) : Collections.EMPTY_LIST;

				Object[] arguments = null; 
				
				// The six reserved slots come first, followed by the caller's arguments; for
				// example, two arguments give an array of length 8, with the arguments at indexes
				// 6 and 7.
				arguments = new Object[LIST_ARGUMENT_RESERVED_COUNT
							+ argumentsList.size()];

				// The seq, dt, src and typ children are dereferenced without a null check, so a
				// decoded entry that lacks any of them throws NullPointerException.
				String sequence = messageEntryElement.getChild(MESSAGE_SEQUENCE).getText();
				arguments[LIST_ARGUMENT_SEQ] = sequence;
				
				String timestamp = messageEntryElement.getChild(MESSAGE_TIMESTAMP).getText();
				arguments[LIST_ARGUMENT_TIMESTAMP] = timestamp;
				
				String source = messageEntryElement.getChild(MESSAGE_SOURCE).getText();
				arguments[LIST_ARGUMENT_SOURCE] = source;
				
				String type = messageEntryElement.getChild(MESSAGE_TYPE).getText();
				arguments[LIST_ARGUMENT_TYPE] = type;

				// A default of "" means an entry without msg text never yields null in this slot.
				arguments[LIST_ARGUMENT_MESSAGE] = "";
				Element messageMessage = messageEntryElement.getChild(MESSAGE_MESSAGE);
				if ( messageMessage != null) {
					String message = messageMessage.getText();
					if (message != null)
						arguments[LIST_ARGUMENT_MESSAGE] = message;
				}
				
				Element resourceKeyElement = messageEntryElement.getChild(MESSAGE_RESOURCE_KEY);
				String resourceKey = (resourceKeyElement != null) ? resourceKeyElement.getText() : null;
				arguments[LIST_ARGUMENT_RESOURCE_KEY] = resourceKey;

				for (int argumentIndex = 0; argumentIndex < argumentsList.size(); argumentIndex++) {

					Element argumentElement = (Element) argumentsList
							.get(argumentIndex);
					arguments[argumentIndex + LIST_ARGUMENT_RESERVED_COUNT] = argumentElement
							.getText();
					log.debug("Argument: " + argumentIndex + " is "
							+ arguments[argumentIndex + LIST_ARGUMENT_RESERVED_COUNT]);
				}

				messageList[ndx] = arguments;

			}

			return messageList;

	}

	public long getMessageId()  
	{
		// the id recorded in this message, not the latest one given out
		return Long.parseLong(rootElement.getChildText(MESSAGE_ID));
	}

	public String[] getMessages()
			throws Exception {

		Object[] entries = getMessageEntries(); 
		
		String[] messages = new String[entries.length];
		
		for ( int ndx = 0; ndx < entries.length; ndx++ ) { 
			Object[] arguments = (Object[])entries[ndx]; 
			// Arguments are not substituted here, so a keyed entry with no msg text yields "".
			messages[ndx] = (String) arguments[LIST_ARGUMENT_MESSAGE];
		}
		
		return messages;

	}

	public String[] getMessages(ResourceBundle res) throws Exception {

		Object[] entries = getMessageEntries(); 
		
		String[] messages = new String[entries.length];
		
		for ( int ndx = 0; ndx < entries.length; ndx++ ) { 
			
			Object[] arguments = (Object[])entries[ndx]; 
			if (arguments[LIST_ARGUMENT_RESOURCE_KEY] == null) {
				// an entry added without a resource key keeps its own message
				messages[ndx] = (String) arguments[LIST_ARGUMENT_MESSAGE];
				continue;
			}
			// ResourceBundle.getString throws MissingResourceException for an absent key, which
			// aborts the whole call.
			String resourceString = res.getString((String)arguments[LIST_ARGUMENT_RESOURCE_KEY]);
			MessageFormat messageFormat = new MessageFormat(resourceString);
			// The whole array is passed to format, so {0} to {5} in the pattern refer to seq,
			// timestamp, source, type, message and key, and the caller's first argument is {6}.
			messages[ndx] = messageFormat.format(arguments);
		}
		
		return messages; 

	} // end getMessages

	/**
	 * At Long.MAX_VALUE the next id is Long.MIN_VALUE, so ids turn negative after wrapping.
	 */
	private static synchronized long getNextId() {

		if ( messageId == Long.MAX_VALUE)
			messageId = Long.MIN_VALUE;
		else
			messageId++;
		
		return messageId;

	}

}
