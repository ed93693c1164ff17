package com.sybase.ua.util.jdom;

import java.io.IOException;
import java.io.Serializable;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;

/**
 * This class is used to help moving around the result of a query as an XML document.
 * Besides the column values, it keeps information about the columns (name, label,
 * type, scale, precision) and optional meta information.
 */
public class XMLResult implements Serializable {
  //=========================================================================
  // Type definition section
  //=========================================================================
  static final long serialVersionUID = -6276183654834050558L;
   
  // Root element
  public static final String XML_ROOT_ELEMENT                  = "XMLRESULT";

  public static final String XML_METAINFO_ROOT_ELEMENT         = "METAINFO";
  public static final String XML_METAINFO_ATTRIBUTE_ELEMENT    = "ATTRIBUTE";
  public static final String XML_METAINFO_ATTRIBUTE_ATTRIBUTE_NAME  = "name";
  public static final String XML_METAINFO_ATTRIBUTE_ATTRIBUTE_VALUE = "value";
  
  // Result set rooted with element <RESULTSET>
  public static final String XML_RESULT_ROOT_ELEMENT          = "RESULTSET";
  // result set row rooted with element <ROW>
  public static final String XML_RESULT_ROW_ELEMENT           = "ROW";

  // result set column rooted with element <COLUMN>
  public static final String XML_RESULT_COLUMN_ELEMENT        = "COLUMN";
  public static final String XML_RESULT_COLUMN_ATTRIBUTE_NAME = "name";
  public static final String XML_RESULT_COLUMN_ATTRIBUTE_LABEL = "label";
  public static final String XML_RESULT_COLUMN_ATTRIBUTE_TYPE = "type";
  public static final String XML_RESULT_COLUMN_ATTRIBUTE_TYPENAME = "typename";
  public static final String XML_RESULT_COLUMN_ATTRIBUTE_TYPECLASS = "typeclass";
  public static final String XML_RESULT_COLUMN_ATTRIBUTE_SCALE = "scale";
  public static final String XML_RESULT_COLUMN_ATTRIBUTE_PRECISION = "precision";

  //=========================================================================
  // Member section
  //=========================================================================
  private Document document      = null;
  private Element  resultSetElement = null;
  private Element      metaInfoElement = null;
 
  // Columnkeys maps the column names to key value
  private final Hashtable columnKeys = new Hashtable();
  // Array of sorted maps, contains the rows with key pairs <column index,column element>
  private SortedMap[] rows;
  //=========================================================================
  // Code section
  //=========================================================================
  /**
   * Create an XMLResult for an existing JDOM {@link Document}
   * @param document A document whose root element contains a &lt;RESULTSET&gt;
   */
  public XMLResult ( Document document ) {
       
    // A root without METAINFO leaves metaInfoElement null, which getMetaInfoAttributes() treats as
    // empty.
    this.document = document;

    Element rootElement = document.getRootElement();

    this.metaInfoElement = rootElement.getChild(XML_METAINFO_ROOT_ELEMENT);
    this.resultSetElement = rootElement.getChild(XML_RESULT_ROOT_ELEMENT);
    
    
    // we load the column names on instanciaton
    // to make accesss to columns by name more efficient
    loadColumnNames();
  }
  
  /**
   * Create an XMLResult from the rs which is the results of a select
   * the rs must not be closed
   */
  public XMLResult( ResultSet resultSet ) throws SQLException {
     this(null, resultSet);
  }
  
  /**
   * Create an XMLResult from the rs which is the results of a select
   * the rs must not be closed
   */
  public XMLResult( SortedMap     metaInfoMap,
                    ResultSet resultSet
  ) throws SQLException {

    Element rootElement = null;
    Iterator it;
    
    rootElement = new Element(XML_ROOT_ELEMENT);
    document = new Document(rootElement);
    
    // METAINFO is written only for a non-empty map, and keys and values must be Strings because of
    // the casts below.
    if ( metaInfoMap != null && !metaInfoMap.isEmpty() ) {
      metaInfoElement = new Element(XML_METAINFO_ROOT_ELEMENT);
      
      Set keyset    = metaInfoMap.keySet();
      it        = keyset.iterator();
      while ( it.hasNext() ) {
        String name = (String) it.next();
        String value = (String) metaInfoMap.get( name );
        Element attribElement = new Element(XML_METAINFO_ATTRIBUTE_ELEMENT);
        
        attribElement.setAttribute(XML_METAINFO_ATTRIBUTE_ATTRIBUTE_NAME, name);
        attribElement.setAttribute(XML_METAINFO_ATTRIBUTE_ATTRIBUTE_VALUE, value);
        metaInfoElement.addContent(attribElement);
      }
      rootElement.addContent(metaInfoElement);
    }
    
    resultSetElement = new Element(XML_RESULT_ROOT_ELEMENT);
    ResultSetMetaData rsMetaData = resultSet.getMetaData();
    int columnCount = rsMetaData.getColumnCount();
    int rowCount = 0;
    // The cursor is read forward from its current position; rows already consumed are not
    // included.
    while ( resultSet.next() ) {
      Element rowElement = new Element(XML_RESULT_ROW_ELEMENT);
      rowCount++;
      // JDBC columns are numbered from 1, while getRows() keys columns by their position starting
      // at 0.
      for ( int ndx=1; ndx <= columnCount; ndx++ ) {
        Element columnElement = new Element(XML_RESULT_COLUMN_ELEMENT);
        // Column descriptors are written on the first row only, so everything that reads names,
        // labels or types looks at row 0.
        if ( rowCount==1 ) {
          columnElement.setAttribute( XML_RESULT_COLUMN_ATTRIBUTE_NAME,
                                      rsMetaData.getColumnName(ndx) );
          columnElement.setAttribute( XML_RESULT_COLUMN_ATTRIBUTE_LABEL,
                                      rsMetaData.getColumnLabel(ndx) );
          columnElement.setAttribute( XML_RESULT_COLUMN_ATTRIBUTE_TYPE,
                                      Integer.toString(rsMetaData.getColumnType(ndx)));
          columnElement.setAttribute( XML_RESULT_COLUMN_ATTRIBUTE_TYPENAME,
                                      rsMetaData.getColumnTypeName(ndx) );
          columnElement.setAttribute( XML_RESULT_COLUMN_ATTRIBUTE_TYPECLASS,
                                      rsMetaData.getColumnClassName(ndx) );
          
          columnElement.setAttribute( XML_RESULT_COLUMN_ATTRIBUTE_SCALE,
                                      Integer.toString(rsMetaData.getScale(ndx)));
          columnElement.setAttribute( XML_RESULT_COLUMN_ATTRIBUTE_PRECISION,
                                      Integer.toString(rsMetaData.getPrecision(ndx)));
        }
        Object obj = resultSet.getObject(ndx); 
        // A SQL NULL gives a COLUMN with no text, which reads back the same as an empty string;
        // values are trimmed.
        if ( obj != null ) {
          columnElement.setText( obj.toString().trim() );
        }
        rowElement.addContent(columnElement);
      }
      resultSetElement.addContent(rowElement);
    }
    rootElement.addContent(resultSetElement);
    // we load the column names on instanciaton
    // to make accesss to columns by name more efficient
    loadColumnNames();  
    
  }
  
  
  
  /**
   * Create an XMLResult for an existing XML text
   * @param xmlString XML text
   */
  public XMLResult ( String xmlString ) {

    try {
      document       = JDomUtil.getDocument(xmlString);
    } catch (IOException ex) {
      // Parse failures become unchecked, keeping the cause, because this constructor declares no
      // exceptions.
      throw new IllegalArgumentException(ex.getMessage(), ex);
    }

    Element rootElement = document.getRootElement();
    
    this.metaInfoElement = rootElement.getChild(XML_METAINFO_ROOT_ELEMENT);
    this.resultSetElement = rootElement.getChild(XML_RESULT_ROOT_ELEMENT);
    
    
    // we load the column names on instanciaton
    // to make accesss to columns by name more efficient
    loadColumnNames();    
  }

  /**
   * @return An array of Strings containing the column names
   */
  public String[] getColumnNames() {

    return getRowAttributes(XML_RESULT_COLUMN_ATTRIBUTE_NAME);
  }
  
  /**
   * @return A SortedMap containing the optionals meta informations
   */
  public SortedMap getMetaInfoAttributes() {
    final SortedMap map = new TreeMap();
    
    if ( this.metaInfoElement != null ) {
      List attributeList = this.metaInfoElement.getChildren(XML_METAINFO_ATTRIBUTE_ELEMENT);
      
      Iterator it = attributeList.iterator();
      while ( it.hasNext() ) {
        Element attribElement = (Element) it.next();
        Attribute nameAttribute = attribElement.getAttribute(XML_METAINFO_ATTRIBUTE_ATTRIBUTE_NAME);
        String name = nameAttribute.getValue();
        Attribute valueAttribute = attribElement.getAttribute(XML_METAINFO_ATTRIBUTE_ATTRIBUTE_VALUE);
        String value = valueAttribute.getValue();
        if ( value != null ) {
          map.put(name, value);
        }
      }
    }
    return map;
  }

  /**
   * @return An array of Strings containing the values of the given attribute
   *         of each column of the first row
   */
  public String[] getRowAttributes (String attributeName) {
    
    // No rows gives an empty array; otherwise one entry per column of the first row.
    List rowList = this.resultSetElement.getChildren(XML_RESULT_ROW_ELEMENT);
    if ( rowList.isEmpty() ) {
      return new String[0];
    }
    // retrieve first row
    List columnList = ((Element) rowList.get(0)).getChildren(XML_RESULT_COLUMN_ELEMENT);
    String[] attributeValue = new String[columnList.size()];

    for ( int ndx2=0; ndx2<columnList.size(); ndx2++ ) {
      Element columnElement = (Element) columnList.get(ndx2);
      if ( columnElement != null ) {
        Attribute columnAttribute = columnElement.getAttribute(attributeName);
        attributeValue[ndx2] = columnAttribute.getValue();
      }
    }
    return attributeValue;
  }
  
  /**
   * @return number of rows in the result set
   */
  public int getRowCount() {
    List rowList = this.resultSetElement.getChildren(XML_RESULT_ROW_ELEMENT);

    return rowList.size();
  }
  
  /**
   * @return array of rows in the result set, each row being a sorted map with 
   *         key pairs <column index,column element>
   */
  public SortedMap[] getRows() {
    List rowList = this.resultSetElement.getChildren(XML_RESULT_ROW_ELEMENT);
    // Map values are the COLUMN elements themselves, not their text.
    SortedMap[] sortedMapArray = new TreeMap[rowList.size()];
    Object value = null;
    for ( int ndx1=0; ndx1<rowList.size(); ndx1++ ) {
      Element rowElement = (Element) rowList.get(ndx1);
      sortedMapArray[ndx1] = new TreeMap();
      List columnList = rowElement.getChildren(XML_RESULT_COLUMN_ELEMENT);
      
      for ( int ndx2=0; ndx2<columnList.size(); ndx2++ ) {
        value = columnList.get(ndx2);
        if ( value != null ) {
          sortedMapArray[ndx1].put(new Integer(ndx2), value);
        }
      }
    }
    return sortedMapArray;
  }

/**
 * @return array of rows in the result set, each row being an array of Objects
 */
  public Object[][] getRowsByIndex() {
    // No rows gives null here, unlike the empty array from getRowAttributes().
    List rowList = this.resultSetElement.getChildren(XML_RESULT_ROW_ELEMENT);
    if(rowList.size() == 0){
    	return null;
    }
    // The array width comes from the first row's column count.
    int numberOfColumns = ((Element) rowList.get(0)).getChildren(XML_RESULT_COLUMN_ELEMENT).size();
    Object[][] indexArray = new Object[rowList.size()][numberOfColumns];
    for ( int ndx1=0; ndx1<rowList.size(); ndx1++ ) {
      Element rowElement = (Element) rowList.get(ndx1);
      List columnList = rowElement.getChildren(XML_RESULT_COLUMN_ELEMENT);
      
      for ( int ndx2=0; ndx2<columnList.size(); ndx2++ ) {
        Element columnElement = (Element)columnList.get(ndx2);
        if ( columnElement != null ) {
          indexArray[ndx1][ndx2] = columnElement.getTextTrim();
        }
      }
    }
    return indexArray;
  }  

  /**
   * fill the columnKeys array. The key is created from the column name
   * To facilitate processing, the columns should have unique names
   * no verification if we have duplicate names, if so the last occurence 
   * is stored.
   */
  private void loadColumnNames() {
	    
	    try {
	    	    	
	    	// Rows are snapshotted at construction, so later changes to the document are not seen
	    	// by getValue(). Any exception here is printed and swallowed, leaving the lookup
	    	// tables partly filled.
	    	rows = getRows();
	    	//use first row only
	    	if (rows.length > 0){
	    		SortedMap row = rows[0];
	    		Set keys = row.keySet();
	    		 
	    		Iterator iter = keys.iterator();

	    		while (iter.hasNext()) {
	                    
	                    Integer key=(Integer)iter.next();
	                    Element col = (Element)row.get(key);
	                    String colname = col.getAttributeValue("name");
	                    columnKeys.put(colname,key);
	                }
	    		}

			  }					 
		catch(Exception ex){
			ex.printStackTrace();
		}
	  }
  
  /**
   * get the value of a column giving the column name 
   * for the given row
 * @param index
 * @param colname
 * @return the column value, or null if it cannot be found
 */
  public String getValue(int index, String colname) {
  	String colvalue = null;
  	try{
  		// Any failure, such as an unknown column name or an out-of-range index, is printed and
  		// gives null.
  		if (rows.length > 0){
  			SortedMap row =rows[index];
  			Integer key=(Integer)columnKeys.get(colname);
  			colvalue = ((Element)row.get(key)).getValue();
  		}
  	}catch(Exception ex){
			ex.printStackTrace();
  	}
  	return colvalue;
  }
  
  /**
   * @return always false
   */
  public boolean isLimitedByMaxRows(){
	  return false;
  }

  /**
   * @return The XML String representation of the result set
   * @throws IOException 
   */
  public String toXML() throws IOException {

    // Output is pretty-printed with the default encoding, so it may differ in whitespace from the
    // parsed input.
    return JDomUtil.toString(this.document);
  }
}
