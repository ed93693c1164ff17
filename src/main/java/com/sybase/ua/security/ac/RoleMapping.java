/*
 * Pairs a role name known to a security module with a UAF role name as a plain value object.
 * Equality and hashing use both fields, compared case-sensitively, with null equal only to null.
 */
package com.sybase.ua.security.ac;

import java.io.Serializable;

/**
 * Defines a role mapping between a security module and UAF VOP role.
 */
public class RoleMapping implements Serializable {
  /**
   * Fixed stream identifier; changing it makes Java serialization reject stored instances.
   */
  static final long serialVersionUID = 5309094542090505555L;
  private String moduleRole;
  private String uafRole;

  public RoleMapping() {

  }

  public RoleMapping(String modRole, String uafRole) {
    setModuleRole(modRole);
    setUafRole(uafRole);
  }

  /**
   * Both fields must match exactly, so ("sa", "admin") differs from ("SA", "admin").
   */
  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    if (getClass() != obj.getClass())
      return false;
    RoleMapping other = (RoleMapping) obj;
    if (moduleRole == null) {
      if (other.moduleRole != null)
        return false;
    } else if (!moduleRole.equals(other.moduleRole))
      return false;
    if (uafRole == null) {
      if (other.uafRole != null)
        return false;
    } else if (!uafRole.equals(other.uafRole))
      return false;
    return true;
  }

  public String getModuleRole() {
    return moduleRole;
  }

  public String getUafRole() {
    return uafRole;
  }

  @Override
  public int hashCode() {
    // Example: with both fields null the result is 31 * (31 * 1 + 0) + 0 = 961.
    final int prime = 31;
    int result = 1;
    result = prime * result + ((moduleRole == null) ? 0 : moduleRole.hashCode());
    result = prime * result + ((uafRole == null) ? 0 : uafRole.hashCode());
    return result;
  }

  public void setModuleRole(String moduleRole) {
    this.moduleRole = moduleRole;
  }

  public void setUafRole(String uafRole) {
    this.uafRole = uafRole;
  }

  @Override
  public String toString() {
    // Example: ("sa", "admin") gives "sa<=>admin"; a null field prints as "null".
    return moduleRole + "<=>" + uafRole;
  }
}
