package com.sybase.ua.security.ac;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The access requirements of a named MBean feature (attribute or operation): the security
 * modules it supports and the permissions each role holds on it.
 */
public class RoleBasedARL implements Serializable {
  static final long serialVersionUID = 4518067287426339411L;

  private String name;
  private final List<SecurityModule> securityModules = new ArrayList<SecurityModule>(2);
  private final List<RoleARL> roles = new ArrayList<RoleARL>(3);

  public RoleBasedARL() {
  }

  /**
   * Copies the name, the security modules and the roles of another ARL.
   */
  public RoleBasedARL(RoleBasedARL arl) {
    this(arl.getName(), arl.getSecurityModules(), arl.getRoles());
  }

  public RoleBasedARL(String name, List<SecurityModule> securityModules, List<RoleARL> roles) {
    this.name = name;
    if (securityModules != null) {
      this.securityModules.addAll(securityModules);
    }
    if (roles != null) {
      for (RoleARL role : roles) {
        this.roles.add(new RoleARL(role.getName(), role.getPermissions()));
      }
    }
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public List<RoleARL> getRoles() {
    return roles;
  }

  public void addRole(RoleARL role) {
    roles.add(role);
  }

  public List<SecurityModule> getSecurityModules() {
    return securityModules;
  }

  /**
   * @param moduleName the name of a supported security module.
   */
  public void addSecurityModule(String moduleName) {
    SecurityModule module = new SecurityModule();
    module.setName(moduleName);
    addSecurityModule(module);
  }

  public void addSecurityModule(SecurityModule module) {
    securityModules.add(module);
  }

  public void clearSecurityModules() {
    securityModules.clear();
  }

  @Override
  public String toString() {
    return name + securityModules + roles;
  }
}
