package com.sybase.ua.security.ac;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The agent's roles and, for each security module, how its roles map to them.
 */
public class RolesMap implements Serializable {
  static final long serialVersionUID = -1225416003524290876L;

  private final List<Role> uafRoles = new ArrayList<Role>();
  private final List<SecurityModule> securityModules = new ArrayList<SecurityModule>();

  public List<Role> getUAFRoles() {
    return uafRoles;
  }

  public void addUAFRole(Role role) {
    uafRoles.add(role);
  }

  public List<SecurityModule> getSecurityModules() {
    return securityModules;
  }

  public void addSecurityModule(SecurityModule module) {
    securityModules.add(module);
  }
}
