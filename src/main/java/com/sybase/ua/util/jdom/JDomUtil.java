package com.sybase.ua.util.jdom;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class JDomUtil {

   // Resolves every external entity to empty content so documents cannot pull in outside resources
   private static final EntityResolver NO_EXTERNAL_ENTITIES = new EntityResolver() {
      public InputSource resolveEntity(String publicId, String systemId) {
         return new InputSource(new StringReader(""));
      }
   };

   // Utility class, no instance
   private JDomUtil() { 
   }

   /**
    * Converts a String representation of an XML file to a JDOM Document
    * 
    * @param xmlString String representation of an XML file
    * @return JDOM Document
    * @throws IOException 
    */
   public static Document getDocument(String xmlString) throws IOException {

      SAXBuilder builder = null;
      Document document = null;
      
      try {

         builder = getJDOMParser(false);
         // getJDOMParser() returns a builder without this resolver, so each parse sets it
         // explicitly.
         builder.setEntityResolver(NO_EXTERNAL_ENTITIES);
         StringReader inputStream = new StringReader(xmlString);
         document = builder.build(inputStream);
         inputStream.close();
         
      } catch (JDOMException ex) {
         // JDOMException is wrapped, with its cause kept, so callers handle only IOException.
         throw new IOException("Cannot parse the XML text: " + ex.getMessage(), ex);
      }

      return document;
   }

   /**
    * Converts a String representation of an XML file to a JDOM Document
    * 
    * @param xmlReader   Reader providing String representation of an XML file
    * @return JDOM Document
    * @throws IOException 
    */
   public static Document getDocument(Reader xmlReader) throws IOException {

      SAXBuilder builder = null;
      Document document = null;
      try {
         builder = getJDOMParser(false);
         builder.setEntityResolver(NO_EXTERNAL_ENTITIES);
         // The reader is not closed here; it stays the caller's to close.
         document = builder.build(xmlReader);
      } catch (JDOMException ex) {
         throw new IOException("Cannot parse the XML text: " + ex.getMessage(), ex);
      }

      return document;
   }

   /**
    * Return a JAXP DOM parser which is namespace aware
    * 
    * @param validating whether the parser validates
    * @return a JAXP DOM parser which is namespace aware
    */
   public static DocumentBuilder getDOMParser(boolean validating) throws ParserConfigurationException, SAXException {

      try {

         DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
         f.setValidating(validating);
         f.setNamespaceAware(true);
         DocumentBuilder parser = f.newDocumentBuilder();

         return parser;
      } catch (ParserConfigurationException e) {
         // The failure is printed to standard output and then rethrown unchanged.
         System.out.println("XMLHelper.getDOMParser caught: " + e);
         throw e;
      }
   }

   /**
    * Return a JDOM parser
    * 
    * @param validating whether the parser validates
    * @return a JDOM parser
    * @throws JDOMException
    */
   public static SAXBuilder getJDOMParser(boolean validating) throws JDOMException {
   
      // The flag is passed straight to SAXBuilder; no entity resolver is set.
      return new SAXBuilder(validating);
   }

   /**
    * Return a JAXP sax parser which is namespace aware
    * 
    * @param validating whether the parser validates
    * @return a JAXP sax parser which is namespace aware
    */
   public static SAXParser getSAXParser(boolean validating) throws ParserConfigurationException, SAXException {

      try {
         SAXParserFactory f = SAXParserFactory.newInstance();
         f.setValidating(validating);
         f.setNamespaceAware(true);
         return f.newSAXParser();
      } catch (ParserConfigurationException e) {
         System.out.println("XMLHelper.getSAXParser caught: " + e);
         throw e;
      }
   }

   /**
    * Only &lt; and &gt; are decoded, in a single left-to-right pass. Other sequences such as &amp;
    * are copied as is, so "a&lt;b" becomes "a<b" but "&amp;lt;" is unchanged. A null input throws.
    */
   public static String replaceAmpersandSequence(String xmlString) {

      String xmlReturnString = "";
      int ndx = 0;
      while (ndx < xmlString.length()) {
         if (xmlString.charAt(ndx) == '&') {
            if (xmlString.startsWith("&lt;", ndx)) {
               xmlReturnString = xmlReturnString + "<";
               ndx = ndx + 4;
            } else if (xmlString.startsWith("&gt;", ndx)) {
               xmlReturnString = xmlReturnString + ">";
               ndx = ndx + 4;
            } else {
               xmlReturnString = xmlReturnString + xmlString.substring(ndx, ndx + 1);
               ndx++;
            }
         } else {
            xmlReturnString = xmlReturnString + xmlString.substring(ndx, ndx + 1);
            ndx++;
         }
      }

      return xmlReturnString;
   }

   public static String toString(Document document) throws IOException {
      
      return(JDomUtil.toString(document, null));
   }
   /**
    * A null encoding keeps the pretty format's default encoding.
    */
   public static String toString(Document document, String encoding) throws IOException {

      Format format = Format.getPrettyFormat();
      if (encoding != null) {
         format.setEncoding(encoding);
      }
      
      XMLOutputter outputter = new XMLOutputter(format);
      StringWriter stringWriter = new StringWriter();
      outputter.output(document, stringWriter);
      String xmlString = stringWriter.toString();
      stringWriter.close();
      
      return xmlString;
   }

   public static String toString(Element element)  throws IOException {

      return(JDomUtil.toString(element, null));
   }

   public static String toString(Element element, String encoding)  throws IOException {

      Format format = Format.getPrettyFormat();
      format.setEncoding(encoding);
      XMLOutputter outputter = new XMLOutputter(format);
      StringWriter stringWriter = new StringWriter();
      outputter.output(element, stringWriter);
      String xmlString = stringWriter.toString();
      stringWriter.close();

      return xmlString;
   }
}
