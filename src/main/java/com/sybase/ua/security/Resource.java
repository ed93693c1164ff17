package com.sybase.ua.security;

import com.sybase.ua.util.dao.DAOException;

import java.util.List;

/**
 * 
 * Hierarchical resources - host, plugin, service - have a single hierarchical
 * namespace which is comprised of Resource Paths within a AgentId.
 * 
 * <ul>
 * Example Resource Paths:
 * <li>THRESHOLD/FBAagent30/7/6/test
 * <li>THRESHOLD/FBAagent30/7/6/test/*
 * <li>THRESHOLD/FBAagent30/7/6/*
 * <li>THRESHOLD/FBAagent30/7/6**
 * <li>THRESHOLD/FBAagent30/7/*
 * <li>THRESHOLD/FBAagent30/7**
 * <li>THRESHOLD/FBAagent30/*
 * <li>THRESHOLD/FBAagent30**
 * <li>THRESHOLD/*
 * </ul>
 * 
 * Note: Plugins enforce a naming convention by storing
 * version information with the plugin name. In other words, several versions of
 * a plugin may exist as FBAagent__1__0__0, FBAagent__1__0__1, FBAagent__1__0__2
 * and have no RESOURCE_ID relationship with a newly named plugin such as
 * FBAagent__1__1__0. As a result, when plugins are upgraded during installation
 * or after startup, the ACL and its definition will be preserved for that
 * specific plugin.
 * 
 */

public interface Resource {

	/** Resource Types */
	public final static String TYPE_HOST = "HOST";

	/**
	 * Pre30ResourceURL writes the method and property types into its "type=" field, so renaming
	 * one changes those strings.
	 */
	public final static String TYPE_PLUGIN = "PLUGIN";

	public final static String TYPE_SERVICE = "SERVICE";

	public final static String TYPE_PLUGIN_METHOD = "PLUGIN_METHOD";

	/**
	 * Only the four method and property types are produced by Pre30ResourceURL. It never produces
	 * HOST, PLUGIN or SERVICE.
	 */
	public final static String TYPE_PLUGIN_PROPERTY = "PLUGIN_PROPERTY";

	public final static String TYPE_SERVICE_METHOD = "SERVICE_METHOD";

	public final static String TYPE_SERVICE_PROPERTY = "SERVICE_PROPERTY";

	/** Wildcard character for namespace matching - may be used anywhere in the resource path */
	public final static String WILDCARD = "*";

	/**
	 * Pre30ResourceURL builds service paths with this constant. Its plugin paths use a literal
	 * "/", so changing this value affects only service paths.
	 */
	public final static String RESOURCE_PATH_SEPARATOR = "/";

	/**
	 * ResourceAccessControl refers to a resource by this id.
	 */
	public abstract void setResourceId(int resourceId);

	public abstract int getResourceId();

	public abstract void setResourceDescription(String resourceDescription);

	public abstract String getResourceDescription();

	public abstract void setResourceType(String resourceType);

	/**
	 * One of the possible Resource Types: <br>
	 * TYPE_HOST<br>
	 * TYPE_PLUGIN<br>
	 * TYPE_SERVICE<br>
	 * TYPE_PLUGIN_METHOD<br>
	 * TYPE_PLUGIN_PROPERTY<br>
	 * TYPE_SERVICE_METHOD<br>
	 * TYPE_SERVICE_PROPERTY<br>
	 * 
	 * @return String value based on one of the static Resource types
	 */
	public abstract String getResourceType();

	public abstract void setResourcePath(String resourcePath);

	public abstract String getResourcePath();

	/**
	 * Returns a List of ancestors - if any exist - for this resource. The List is
	 * empty if no ancestors exist.
	 * 
	 * @return List of all parents of the specified Resource
	 */
	public abstract List getAncestors() throws DAOException;

	/**
	 * A hierarchical parent resource is either a Resource with a more general path
	 * (ending in a wildcard character) or in the case of a plugin, the host above
	 * it. In the case of a service, the plugin above it is the parent.
	 * 
	 * If no parent exists, return null;
	 * 
	 * @return Parent resource or null if no parent exists
	 */
	public abstract Resource getParent() throws DAOException;

	/**
	 * Returns a List of ResourceACLs for this resource (should traverse parents) by default.
	 * 
	 * @return List of ResourceACL objects
	 */
	public abstract List getACL() throws DAOException;

}
