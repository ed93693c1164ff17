package com.sybase.ua.security.ac;

import java.io.Serializable;

/**
 * A permission held by a role. Permissions are equal when their names are, without case.
 */
public class PermissionARL implements Serializable {
  static final long serialVersionUID = -3007744622395372566L;

  private String name;

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  @Override
  public boolean equals(Object obj) {
    return (obj instanceof PermissionARL) && (name == null ? ((PermissionARL) obj).name == null
        : name.equalsIgnoreCase(((PermissionARL) obj).name));
  }

  @Override
  public int hashCode() {
    return name == null ? 0 : name.toLowerCase().hashCode();
  }

  @Override
  public String toString() {
    return name;
  }
}
