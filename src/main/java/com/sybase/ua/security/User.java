package com.sybase.ua.security;

import com.sybase.ua.util.dao.DAOException;

import java.util.List;

/**
 * Direct groups and roles are those attached to the user itself; resolved ones also include those
 * reached through nested groups. The list and satisfies methods declare DAOException, and the
 * lists are untyped.
 */
public interface User
{
    /**
     * Fixed username string for the anonymous user.
     */
    public static final String ANONYMOUS_USER = "anonymous";

    /**
     * Key to the user object that gets persisted for UAF authorization.
     */
    public static final String UAF_AUTHORIZATION_KEY_USER = "__UAF_AUTHORIZATION_KEY_USER__";

    /**
     * @return a list of the groups associated directly with this UAF user.
     * @throws DAOException
     */
    public List getDirectlyAssociatedGroups() throws DAOException;

    /**
     * @return a list of the roles associated directly with this UAF user.
     * @throws DAOException
     */
    public List getDirectlyAssociatedRoles() throws DAOException;

    /**
     * @return the first name of the UAF user.
     */
    public String getFirstName();

    /**
     * @return last name of the UAF user.
     */
    public String getLastName();

    /**
     * @return middle name of the UAF user.
     */
    public String getMiddleName();

    /**
     * @return a list of the nested groups associated with this UAF user.
     * @throws DAOException
     */
    public List getResolvedGroups() throws DAOException;

    /**
     * @return a list of the nested roles associated with this UAF user.
     * @throws DAOException
     */
    public List getResolvedRoles() throws DAOException;

    /**
     * @return the UAF user id.
     */
    public int getUserId();

    /**
     * @return the name by which the UAF users will log into the UAF.
     */
    public String getUsername();

    /**
     * @param group
     * @return whether or not the user belongs to the specified nested group.
     * @throws DAOException
     */
    public boolean satisfiesGroup(Group group) throws DAOException;

    /**
     * @param role
     * @return whether or not the user has associated the specific role.
     * @throws DAOException
     */
    public boolean satisfiesRole(Role role) throws DAOException;

    /**
     * @param role
     * @return whether or not the user has associated the user or group with the specified role.
     * @throws DAOException
     */
    public boolean satisfiesRole(String role) throws DAOException;

    /**
     * These setters take values as given; this interface states no validation or persistence for
     * them.
     */
    public void setFirstName(String firstName);

    public void setLastName(String lastName);

    public void setMiddleName(String middleName);

    public void setUserId(int userId);

    /**
     * Changes the login name that getUsername returns.
     */
    public void setUsername(String username);
}
