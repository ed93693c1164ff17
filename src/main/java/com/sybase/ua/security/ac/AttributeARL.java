package com.sybase.ua.security.ac;

import java.io.Serializable;
import java.util.List;

/**
 * Contains the MBean attribute access requirements. Simply, the attribute ARL
 * contains the name of the attribute and a set of security modules that support
 * this attribute along with any roles and permissions associated with each
 * role. The permissions are controlled by the security modules.
 */
public class AttributeARL extends RoleBasedARL implements Serializable {
  static final long serialVersionUID = -7549234636273013929L;

  /**
   * Create a new instance
   */
  public AttributeARL() {
  }

  /**
   * Create a new instance based on an existing instance.
   */
  public AttributeARL(AttributeARL att) {
    super(att);
  }

  /**
   * Create a new instance based on input parameters
   */
  AttributeARL(String name, List<SecurityModule> securityModules, List<RoleARL> roles) {
    super(name, securityModules, roles);
  }

}
