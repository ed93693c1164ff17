package com.sybase.ua.security;

import com.sybase.ua.util.dao.DAOException;

/**
 * Role represents a role structure
 */
public interface Role
{
    /**
     * @return returns the role id.
     */
    public int getRoleId();

    /**
     * @return returns the role name.
     */
    public String getRoleName();

    /**
     * Returns the weight of this Group's role. The weight is a numeric representation of the authorization level of the role. So that this role is
     * considered equal to a higher weighted role, add the to the weight, of the higher role, a delta; that delta should be your level of precision.
     *
     * @return The weight, with roles higher on the food chain having higher values.
     */
    public double getRoleWeight();

    /**
     * @param role
     * @return true if the role and its parent role satisfies the role that is passed in.
     * @throws DAOException
     */
    public boolean satisfies(Role role) throws DAOException;

    /**
     * The interface exposes setters for id and name, so a Role is not guaranteed fixed after
     * creation. Callers comparing roles should read the current values.
     */
    public void setRoleId(int roleId);

    /**
     * This interface states no format or uniqueness rule for the name.
     */
    public void setRoleName(String roleName);

    /**
     * Sets the weight of this Group's role. The weight is a numeric representation of the authorization level of the role. So that this role is
     * considered equal to a higher weighted role, add the to the weight, of the higher role, a delta; that delta should be your level of precision.
     *
     * @param weight
     */
    public void setRoleWeight(double weight);
}
