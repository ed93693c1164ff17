/*
 * Holds string constants that name agent notification types, each equal to its own constant name.
 * Such a string is what a Notification like LifeCycleNotification carries as its type.
 */
package com.sybase.ua;

/**
 * Types of agent notifications
 * 
 */
public interface NotificationType {
	public static final String SERVICE_REGISTRATION_EXCEPTION = "SERVICE_REGISTRATION_EXCEPTION";

	public static final String PLUGIN_REGISTRATION_EXCEPTION = "PLUGIN_REGISTRATION_EXCEPTION";

	public static final String SERVICE_LIFE_CYCLE = "SERVICE_LIFE_CYCLE";

	public static final String PLUGIN_LIFE_CYCLE = "PLUGIN_LIFE_CYCLE";

	public static final String SERVER_NOTIFICATION = "SERVER_NOTIFICATION";

	public static final String ARL_MODIFIED = "ARL_MODIFIED";
}
