package com.sybase.ua.security.ac;

import java.io.Serializable;

/**
 * The access requirements of an MBean operation, identified by its name and signature.
 */
public class OperationARL extends RoleBasedARL implements Serializable {
  static final long serialVersionUID = 1853590036718235124L;

  private String signature;

  public String getSignature() {
    return signature;
  }

  public void setSignature(String signature) {
    this.signature = signature;
  }
}
