package com.sybase.ua.security.ac;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A security (login) module, with the mappings of its roles to the agent's roles.
 */
public class SecurityModule implements Serializable {
  static final long serialVersionUID = -6201944725432810757L;

  private String name;
  private final List<RoleMapping> roleMappings = new ArrayList<RoleMapping>(2);

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public List<RoleMapping> getRoleMappings() {
    return roleMappings;
  }

  public void addRoleMapping(RoleMapping mapping) {
    roleMappings.add(mapping);
  }

  @Override
  public String toString() {
    return name;
  }
}
