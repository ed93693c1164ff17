package com.sybase.ua;

import java.util.Date;

import javax.management.Notification;

/**
 * The class for service/plugin life cycle related notifications
 * 
 */
public class LifeCycleNotification extends Notification {
	/**
	 * A fixed serialVersionUID is needed because Notification is serializable.
	 */
	private static final long serialVersionUID = -8076586871353119158L;

	/**
	 * Notification message: service/plugin is to load  
	 */
	public static final String STATUS_BEFORE_LOAD = "BEFORE_LOAD";

	/**
	 * Notification message: service/plugin is loaded with no error
	 */
	public static final String STATUS_AFTER_LOAD_NO_ERROR = "AFTER_LOAD_NO_ERROR";

	/**
	 * Notification message: service/plugin is loaded with error
	 */
	public static final String STATUS_AFTER_LOAD_WITH_ERROR = "AFTER_LOAD_WITH_ERROR";

	/**
	 * Notification message: service/plugin is to unload  
	 */
	public static final String STATUS_BEFORE_UNLOAD = "BEFORE_UNLOAD";

	/**
	 * Notification message: service/plugin is unloaded
	 */
	public static final String STATUS_AFTER_UNLOAD = "AFTER_UNLOAD";

	/**
	 * Meant to hold one of the STATUS_ constants. The value is not checked.
	 */
	private final String status;
	
	public LifeCycleNotification(String type, Object source,
			String status, String message) {
		// The sequence number is always 0, so the creation time in milliseconds is the only
		// ordering data.
		super(type, source, 0, new Date().getTime(), message);
		this.status = status;
	}
	
	public String getStatus() {
		return status;
	}
}
