package com.sybase.ua.config;

import org.apache.commons.digester.Rule;
import org.xml.sax.Attributes;

/**
 * Defines bean property setters that are invoked when the
 * configuration file is read.  This rule adds properties to
 * AdaptorConfig objects using the Digester's default method
 * of using the supplied value as a string.
 * 
 *
 */
final class AdaptorSetPropertyRule extends Rule
{
	/**
	 * Constructor
	 */
	public AdaptorSetPropertyRule()
	{
	}
	
	
	/** Processing method that is called when the start tag 
	 * for matched configuration file elements is reached.
	 * 
	 * @param ns Namespace
	 * @param name Name of tag
	 * @param attributes Attributes of matched element
	 */
	public void begin( String ns, String name, Attributes attributes ) throws Exception
	{
		// The top of the stack must be an AdaptorConfig. Otherwise the cast throws
		// ClassCastException.
		AdaptorConfig adaptor = (AdaptorConfig) digester.peek();
		// A missing property or value attribute is passed on as null.
		adaptor.addProperty(attributes.getValue("property"), attributes.getValue("value"));
	}
	

}
