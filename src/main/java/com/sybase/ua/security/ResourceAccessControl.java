package com.sybase.ua.security;

import com.sybase.ua.util.dao.DAOException;

/**
 * Links a resource, a permission and a subject by their ids. The subject type decides how
 * getSubject reads the subject id.
 */
public interface ResourceAccessControl {

	public static final String SUBJECT_TYPE_USER = "USER";
	
	public static final String SUBJECT_TYPE_GROUP = "GROUP";
	
	public static final String SUBJECT_TYPE_ROLE = "ROLE";
	
	/**
	 * Has the same value, "HOST", as Resource.TYPE_HOST.
	 */
	public static final String SUBJECT_TYPE_HOST = "HOST";
	
	public abstract void setResourceId(int resourceId);

	public abstract int getResourceId();

	/**
	 * Only the id is stored here. getPermission loads the Permission object and can throw
	 * DAOException.
	 */
	public abstract void setPermissionId(int permissionId);

	public abstract int getPermissionId();

	public abstract void setSubjectId(int subjectId);

	public abstract int getSubjectId();

	public abstract void setSubjectType(String subjectType);

	public abstract String getSubjectType();

	/**
	 * Returns a DAO (User, Group, Role or Resource) based on the subject id and type stored in this permission object.
	 * 
	 * @return Object (User, Group, Role or Resource) based on the subject id and type stored in this permission object.
	 */
	public abstract Object getSubject() throws DAOException;

	/**
	 * Returns a DAO (Permission) based on the permission ID stored in the ResourceAccessControl DAO
	 * 
	 * @return Permission DAO based on the permission id in this object
	 */
	public abstract Permission getPermission() throws DAOException;

}
