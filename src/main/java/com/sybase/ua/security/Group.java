package com.sybase.ua.security;

import com.sybase.ua.util.dao.DAOException;

import java.util.List;

/**
 * A node in a tree of groups. Per the methods below, a group counts as a descendant of itself, so
 * a check against its own group always passes.
 */
public interface Group {

	public final static String AUTHENTICATED_USERS = "AUTHENTICATED_USERS";
	
	public final static String ANONYMOUS_USERS = "ANONYMOUS_USERS";
	
	public final static String EVERYONE = "EVERYONE";

	public abstract void setGroupId(int groupId);

	public abstract int getGroupId();

	public abstract void setGroupName(String groupName);

	public abstract String getGroupName();

	/** Ancestor and descendant groups */
	public abstract List getAncestors() throws DAOException;

	/**
	 * Returns true if the current group is a descendant of the specified group.
	 * 
	 * A group is always a descendant of itself.
	 * 
	 * @param grp
	 * @return
	 */
	public abstract boolean isDescendantOf(Group grp);
	
	/**
	 * Indicates if another group will satisfy ACL requirements for this group.
	 * 
	 * Returns true if other and current group are the same or if the Group is a
	 * decendant of the group specified in "other".
	 * 
	 * @param other
	 * @return
	 */
	public abstract boolean satisfies(Group other);

	/**
	 * Each group has at most one parent. This and the other lookups that reach storage can throw
	 * DAOException.
	 */
	public abstract Group getParent() throws DAOException;

	/**
	 * Holds only the roles tied to this group itself. Roles inherited from ancestors come from
	 * getResolvedRoles.
	 */
	public abstract List getDirectlyAssociatedRoles() throws DAOException;

	/**
	 * Returns a List of ordered Roles associated directly with this group or
	 * with any of its ancestors.
	 * 
	 * @return List of resolved Role objects
	 */
	public abstract List getResolvedRoles() throws DAOException;

}
