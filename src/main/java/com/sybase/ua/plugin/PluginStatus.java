package com.sybase.ua.plugin;

import com.sybase.ua.Status;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Plugin runtime status.
 * 
 */
public final class PluginStatus implements Status, Serializable {

    /**
     * A fixed UID keeps serialized statuses readable as long as the fields stay compatible.
     */
    static final long serialVersionUID = -7831188097994229812L;

    // Severity code of this status.
    private int severityCode = 0;

    // Code identifying this status.
    private int statusCode = 0;
    // Name of this status.
    private String statusName = null;
    // Description of this status.
    private String statusString = null;

    // Date time stamp of this status.
    private Date dateTimestamp = new Date();

    // A collection of child resource status node. Initially, it is empty.
    private List<Status> children = new ArrayList<Status>(0);

    /** Do not use this constructor. It is deprecated. */
    @Deprecated
    public PluginStatus() {
    }

    /**
     * Constructor for status.
     * 
     * @param statusName The status name.
     * @param statusCode The status code.
     * @param statusString The status description.
     */
    public PluginStatus(String statusName, int statusCode, String statusString) {
        // The severity code stays 0 and the timestamp is the time of construction unless they are
        // set later.
        this.statusName = statusName;
        this.statusCode = statusCode;
        this.statusString = statusString;
    }

    /**
     * Adds a child status node.
     * 
     * @param status Child status node to add.
     */
    public void addChild(Status status) {
        // contains() uses equals(), so a child equal to one already present is not added twice.
        if (!children.contains(status)) {
            children.add(status);
        }
    }

    /**
     * Gets Status at index 'childIndex'.
     * 
     * @return Status The status at childIndex.
     */
    public Status getChild(int childIndex) {
        // An index outside 0..size-1 throws IndexOutOfBoundsException.
        return children.get(childIndex);
    }

    /**
     * Gets list of children.
     * 
     * @return List The child status nodes.
     */
    public List<Status> getChildren() {
        // This returns the live list, so changes made by the caller change this status.
        return children;
    }

    /**
     * Gets date stamp of this status.
     * 
     * @return Date date of status.
     */
    public Date getDateTimeStamp() {
        return dateTimestamp;
    }

    /**
     * Gets severity code of this plugin status.
     * 
     * @return Int The severity code.
     */
    public int getSeverityCode() {
        return severityCode;
    }

    /**
     * Gets status code.
     * 
     * @return Int The status code.
     */
    public int getStatusCode() {
        return statusCode;
    }

    /**
     * Gets status name.
     * 
     * @return String The plugin status name.
     */
    public String getStatusName() {
        return statusName;
    }

    /**
     * Gets status string.
     * 
     * @return String The status description string.
     */
    public String getStatusString() {
        return statusString;
    }

    /**
     * Removes a child status node.
     * 
     * @param status Child status node to remove.
     */
    public void removeChild(Status status) {
        if (children.contains(status)) {
            // Only the first element equal to status is removed.
            children.remove(status);
        }
    }

    /**
     * Sets the list of children.
     * 
     * @param children The list to set.
     */
    public void setChildren(List<Status> children) {
        // The list is stored as given, not copied. A null list makes the child methods throw
        // NullPointerException.
        this.children = children;
    }

    /**
     * Sets date stamp of this status.
     * 
     * @param dateTime Sets the date of the status.
     */
    public void setDateTimeStamp(Date dateTime) {
        this.dateTimestamp = dateTime;
    }

    /**
     * Sets severity code of this plugin status.
     * 
     * @param severityCode The severity code to set.
     */
    public void setSeverityCode(int severityCode) {
        this.severityCode = severityCode;
    }

    /**
     * Sets status code of this status.
     * 
     * @param statusCode Code identifying this status.
     */
    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    /**
     * Sets the name of this plugin status.
     * 
     * @param statusName The status name to set.
     */
    public void setStatusName(String statusName) {
        this.statusName = statusName;
    }

    /**
     * Sets status description string.
     * 
     * @param statusString Text description of this status.
     */
    public void setStatusString(String statusString) {
        this.statusString = statusString;
    }

    /**
     * String format of the status.
     * 
     * @return the status as a string.
     */
    public String toString() {
        // For example, ("UP", 1, "ok") gives "Status-Name: UP, Status-Code: 1, Severity-Code: 0,
        // Status-String: ok". Null fields print as "null".
        StringBuffer sb = new StringBuffer();

        sb.append("Status-Name: " + this.getStatusName());
        sb.append(", ");
        sb.append("Status-Code: " + this.getStatusCode());
        sb.append(", ");
        sb.append("Severity-Code: " + this.getSeverityCode());
        sb.append(", ");
        sb.append("Status-String: " + this.getStatusString());

        return sb.toString();
    }
}
