package com.sybase.ua.security.ac;

import java.io.Serializable;

/**
 * A role of the agent (UAF role) named in a roles map.
 */
public class Role implements Serializable {
  static final long serialVersionUID = 2096410633275941626L;

  private String name;
  private String description;

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }
}
