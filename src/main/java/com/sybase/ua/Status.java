package com.sybase.ua;

import java.util.Date;
import java.util.List;

/**
 * Represents the status of an Menagement connection's initialization process.
 * Statuses may contain child statuses to convey information about errors
 * sub-processes.
 *
 */
public interface Status
{
    /* *********************************************************************************************
     * CONSTANTS 
     **********************************************************************************************/
    
    
    public static final int STATUS_CODE_UNREACHABLE = 1;
    /**
     * Each code constant is paired with the string constant declared after it. Keep both in step
     * when adding or renumbering a status.
     */
    public static final String STATUS_STRING_UNREACHABLE = "UNREACHABLE";

	public static final int STATUS_CODE_NOT_FOUND = 2;
	/**
	 * The string has a space where the constant name has an underscore, so compare against the
	 * constant rather than deriving it from the name.
	 */
	public static final String STATUS_STRING_NOT_FOUND = "NOT FOUND";

	public static final int STATUS_CODE_UNKNOWN = 3;
	public static final String STATUS_STRING_UNKNOWN = "UNKNOWN";

	public static final int STATUS_CODE_RUNNING = 4;
	public static final String STATUS_STRING_RUNNING = "RUNNING";

	public static final int STATUS_CODE_STOPPED = 5;
	public static final String STATUS_STRING_STOPPED = "STOPPED";

	public static final int STATUS_CODE_FAILED_TO_START = 6;
	/**
	 * As with NOT FOUND, the words are separated by spaces, not underscores.
	 */
	public static final String STATUS_STRING_FAILED_TO_START = "FAILED TO START";
	
	public static final int STATUS_CODE_LOADED = 7;
	public static final String STATUS_STRING_LOADED = "LOADED";

	public static final int STATUS_CODE_UNLOADED = 8;
	public static final String STATUS_STRING_UNLOADED = "UNLOADED";

	/**
	 * Built-in codes run from 1 to 8. Plug-in codes start at 10000 to stay apart from them. The
	 * severities below step by 4, from SEVERITY_INFO (0) to SEVERITY_UNREACHABLE (20), and larger
	 * means worse.
	 */
	public static final int STATUS_CODE_PLUGIN_DEFINED_BASE = 10000;
	
	
	/** Status with no error */
	public static final int SEVERITY_INFO = 0;
	/** Status with recoverable error condition */
	public static final int SEVERITY_WARNING = 4;
	/** Status with non-critical error condition */
	public static final int SEVERITY_ERROR = 8;
	/** Status with serious error condition */
	public static final int SEVERITY_SEVERE = 12;
	/** Status with unrecoverable error condition */
	public static final int SEVERITY_UNRECOVERABLE = 16;
	/** Status of server that cannot be reached */
	public static final int SEVERITY_UNREACHABLE = 20;
	
	
	/* *********************************************************************************************
	 * PUBLIC METHODS 
	 **********************************************************************************************/


	/**
	 * @param child the child status
	 */
	public void addChild(Status child);


	/**
	 * @param index the index of the desired child
	 * @return Status
	 */
	public Status getChild(int index);


	/**
	 * @return List
	 */
	public List<Status> getChildren();


	/**
	 * @return Date
	 */
	public Date getDateTimeStamp();


	/**
	 * @return int
	 */
	public int getSeverityCode();


	/**
	 * @return int
	 */
	public int getStatusCode();


	/**
	 * @return String
	 */
	public String getStatusName();


	/**
	 * @return String
	 */
	public String getStatusString();


	/**
	 * @param child the child status
	 */
	public void removeChild(Status child);


	/**
	 * @param children the list of child statuses
	 */
	public void setChildren(List<Status> children);


	/**
	 * @param dateTimeStamp the timestamp for the status' creation
	 */
	public void setDateTimeStamp(Date dateTimeStamp);


	/**
	 * @param severityCode the status' severity code
	 */
	public void setSeverityCode(int severityCode);


	/**
	 * @param statusCode the status' code
	 */
	public void setStatusCode(int statusCode);


	/**
	 * @param statusName the status' name
	 */
	public void setStatusName(String statusName);


	/**
	 * @param statusString the status' string value
	 */
	public void setStatusString(String statusString);

	
	/**
	 * @return string
	 */
	public String toString();
	
}
