package com.sybase.ua.config;

import com.sybase.ua.security.ac.ARL;
import com.sybase.ua.util.FileUtil;

import java.io.File;
import java.io.IOException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Class for creating and saving an Access Requirements List XML configuration
 * file.
 */
public class ARLWriter
{
	/**
	 * Used by the no-argument saveConfig and passed to FileUtil.versionedBackup.
	 */
	public static final String DEFAULT_BACKUP_EXTENSION = "bak";

	private final ARL arl;
	private final File arlXml;

	private static final Log log = LogFactory.getLog(ARLWriter.class);

	/**
	 * Constructor.
	 * 
	 * @param arl the Access Requirements List to use for generating the XML
	 * @param arlXml the XML file the Access Requirements List is saved to
	 */
	public ARLWriter(final ARL arl, final File arlXml)
	{
		this.arl = arl;
		this.arlXml = arlXml;
	}

	
	/**
	 * Generates the Access Requirements List XML document and returns it as
	 * a string.
	 * 
	 * @return XML representation of the Access Requirements List, or an empty
	 *         string if there is none
	 * @throws IOException
	 *             error generating XML
	 */
	public String getArlAsXML() throws IOException
	{
		// With no ARL this empty string is what saveConfig writes to the file.
		String xml = "";
		if ( arl != null )
			xml = arl.toXML();
		return xml;
	}

	
	/**
	 * Persists the Access Requirements List to the XML configuration file.
	 * 
	 * @throws IOException
	 *             error writing configuration or saving backup
	 */
	public void saveConfig() throws IOException
	{
		saveConfig(DEFAULT_BACKUP_EXTENSION);
	}

	
	/**
	 * Persists the Access Requirements List to the XML configuration file.
	 * 
	 * @param backupExtension the extension to use for existing backup files
	 * @throws IOException
	 *             if there was an error writing configuration or saving backup
	 */
	public void saveConfig(final String backupExtension) throws IOException
	{
		// The backup is taken before writing. If the backup throws, the file is not written.
		FileUtil.versionedBackup(this.arlXml, backupExtension);
		log.debug("ARL XML successfuly backed up: " + this.arlXml.getAbsolutePath());

		String xmlString = getArlAsXML();
		try {
			// Written as UTF-8. The XML text comes from ARL.toXML.
			FileUtil.writeFile(xmlString, this.arlXml, false, "UTF-8");
			log.debug("Updated ARL XML: " + this.arlXml.getAbsolutePath());
		} catch (IOException e) {
			// Matched case-insensitively in the exception text. This case is only logged as a
			// warning and the method returns normally, so callers cannot tell the save did not
			// happen.
			if (e.toString().toLowerCase().indexOf("permission denied") >= 0) {
				// ARL XML file has been set to READ ONLY
				log.warn("Unable to write to the read-only ARL XML file: "
						+ this.arlXml.getAbsolutePath());
			} else {
				// Some other error saving the ARL occurred
				log.error(e.toString());
				// Every other IOException is logged, then rethrown.
				throw e;
			}
		}
	}
}
