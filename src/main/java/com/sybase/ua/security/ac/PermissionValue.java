package com.sybase.ua.security.ac;

import java.io.Serializable;

/**
 * A permission that an ARL offers, such as read or execute.
 */
public class PermissionValue implements Serializable {
  static final long serialVersionUID = 7408466542710213541L;

  private String name;
  private String abbreviation;
  private String description;

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getAbbreviation() {
    return abbreviation;
  }

  public void setAbbreviation(String abbreviation) {
    this.abbreviation = abbreviation;
  }

  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }
}
