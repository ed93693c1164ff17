/*
 * Holds the access requirements for one MBean: lists of attribute entries and operation entries,
 * each carrying security modules and roles with permissions, plus separate permission-value lists
 * for attributes and for operations. Attributes are found by exact name and operations by exact
 * name plus signature; role, permission and module names are then matched ignoring case. The
 * permission setters create any missing entry or role on demand and seed a new entry with the
 * default security module as it stands at that moment, so setDefaultSecurityModule should be
 * called first. toXML walks the same lists to build the XML text.
 */
package com.sybase.ua.security.ac;

import com.sybase.ua.util.CollectionUtil;
import com.sybase.ua.util.jdom.JDomUtil;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.jdom.Document;
import org.jdom.Element;

/**
 * ARL contains a list of attributes and operations along with the ACL
 * definitions that control the access to them.
 */
public class ARL implements Serializable {
  /**
   * Fixed stream identifier; changing it makes Java serialization reject instances written with
   * the old value by throwing InvalidClassException.
   */
  static final long serialVersionUID = 2863639314245791587L;

  /**
   * Written as the name attribute of the mbean element by toXML.
   */
  private String mbeanName;

  /**
   * Copied into each attribute or operation entry that setAttributePermissions or
   * setOperationPermissions has to create, and written to the mbean element; changing it later
   * does not touch entries already created.
   */
  private String defaultSecurityModule;

  /**
   * Lookups scan this list in order and stop at the first name match, so of two entries with the
   * same name only the earlier one is ever found.
   */
  private List<AttributeARL> attributesARL = new ArrayList<>(5);

  /**
   * Searched by name and signature together, so one operation name may appear several times with
   * different signatures.
   */
  private List<OperationARL> operationsARL = new ArrayList<>(5);

  /**
   * Emitted as permission-value elements at the start of the attributes element.
   */
  private List<PermissionValue> attributePermissionValues = new ArrayList<PermissionValue>(3);

  /**
   * Emitted as permission-value elements at the start of the operations element.
   */
  private List<PermissionValue> operationPermissionValues = new ArrayList<PermissionValue>(2);

  // These values are used in the generation of the XML
  public static final String XML_ELEMENT_ROOT = "access-requirements";
  /**
   * toXML nests these as access-requirements, then mbean, attributes and operations; each
   * attribute or operation element holds one security-modules element with module children, then
   * role elements with permission children.
   */
  public static final String XML_ELEMENT_MBEAN = "mbean";
  public static final String XML_ELEMENT_MBEAN_ATTRIBUTE_NAME = "name";
  public static final String XML_ELEMENT_MBEAN_ATTRIBUTE_DEFAULT_SEC_MODULE = "default-security-module";
  public static final String XML_ELEMENT_ATTRIBUTES = "attributes";
  public static final String XML_ELEMENT_PERMISSION_VALUE = "permission-value";
  public static final String XML_ELEMENT_PERMISSION_VALUE_ATTRIBUTE_NAME = "name";
  public static final String XML_ELEMENT_PERMISSION_VALUE_ATTRIBUTE_ABBREVIATION = "abbreviation";
  public static final String XML_ELEMENT_PERMISSION_VALUE_ATTRIBUTE_DESCRIPTION = "description";
  public static final String XML_ELEMENT_ATTRIBUTE = "attribute";
  public static final String XML_ELEMENT_ATTRIBUTE_ATTRIBUTE_NAME = "name";
  public static final String XML_ELEMENT_SECURITY_MODULES = "security-modules";
  public static final String XML_ELEMENT_MODULE = "module";
  public static final String XML_ELEMENT_MODULE_NAME = "name";
  public static final String XML_ELEMENT_ROLE = "role";
  public static final String XML_ELEMENT_ROLE_ATTRIBUTE_NAME = "name";
  public static final String XML_ELEMENT_PERMISSION = "permission";
  public static final String XML_ELEMENT_PERMISSION_ATTRIBUTE_NAME = "name";
  public static final String XML_ELEMENT_OPERATIONS = "operations";
  public static final String XML_ELEMENT_OPERATION = "operation";
  public static final String XML_ELEMENT_OPERATION_ATTRIBUTE_NAME = "name";
  public static final String XML_ELEMENT_OPERATION_ATTRIBUTE_SIGNATURE = "signature";

  /**
   * Appends without checking for an existing entry of the same name, unlike the set methods, which
   * look the name up first.
   */
  public void addAttributeARL(AttributeARL attribARL) {
    attributesARL.add(attribARL);
  }

  public void addAttributePermissionValue(PermissionValue permValue) {
    attributePermissionValues.add(permValue);
  }

  public void addOperationARL(OperationARL opARL) {
    operationsARL.add(opARL);
  }

  public void addOperationPermissionValue(PermissionValue permValue) {
    operationPermissionValues.add(permValue);
  }

  /**
   * The match is exact and case-sensitive, so "Status" does not find "status"; a null
   * attributeName never matches.
   */
  public boolean containsAttribute(String attributeName) {
    boolean contains = false;

    for (AttributeARL attribArl : attributesARL) {
      if (attribArl.getName().equals(attributeName)) {
        contains = true;
        break;
      }
    }

    return contains;
  }

  /**
   * The signature is compared with Objects.equals, so a null signature matches only an entry whose
   * signature is also null, and "" does not match null.
   */
  public boolean containsOperation(String operationName, String signature) {
    boolean contains = false;

    for (OperationARL operationArl : operationsARL) {
      if (operationArl.getName().equals(operationName)
              && Objects.equals(operationArl.getSignature(), signature)) {
        contains = true;
        break;
      }
    }

    return contains;
  }

  /**
   * Retrieves an AttributeARL object with given attributeName
   */
  public AttributeARL getAttributeARL(String attributeName) {
    // Same matching rule as containsAttribute, but returns the first matching entry, or null when
    // none matches.
    for (AttributeARL atARL : CollectionUtil.nullSafe(attributesARL)) {
      if (atARL.getName().equals(attributeName)) {
        return atARL;
      }
    }
    return null;
  }

  /**
   * Returns null when either the attribute or the role is missing, which differs from the set a
   * role with no permissions returns.
   */
  public Set<PermissionARL> getAttributePermissionARLs(String attributeName, String role) {
    RoleARL roleARL = getAttributeRoleARL(attributeName, role);

    if (roleARL == null) {
      return null;
    } else {
      return roleARL.getPermissions();
    }
  }

  /**
   * @return Returns the attributePermissionValues.
   */
  public List<PermissionValue> getAttributePermissionValues() {
    return attributePermissionValues;
  }

  /**
   * The attribute name must match exactly, while the role name is compared ignoring case, so role
   * "ADMIN" finds an entry stored as "admin".
   */
  public RoleARL getAttributeRoleARL(String attributeName, String role) {
    AttributeARL atARL = getAttributeARL(attributeName);
    if (atARL != null) {
      for (RoleARL roleARL : CollectionUtil.nullSafe(atARL.getRoles())) {
        if (roleARL.getName().equalsIgnoreCase(role)) {
          return roleARL;
        }
      }
    }
    return null;
  }

  /**
   * @return Returns the attributesARL.
   */
  public List<AttributeARL> getAttributesARL() {
    return attributesARL;
  }

  /**
   * @return Returns the defaultSecurityModule.
   */
  public String getDefaultSecurityModule() {
    return defaultSecurityModule;
  }

  /**
   * @return Returns the mbean.
   */
  public String getMbeanName() {
    return mbeanName;
  }

  /**
   * Name must match exactly and signature by Objects.equals; the first such entry wins and null
   * means no match.
   */
  public OperationARL getOperationARL(String operationName, String signature) {
    for (OperationARL opARL : CollectionUtil.nullSafe(operationsARL)) {
      if (opARL.getName().equals(operationName) && Objects.equals(opARL.getSignature(), signature)) {
        return opARL;
      }
    }
    return null;
  }

  /**
   * Retrieve the set of permission ARLs associated with the operation and role
   */
  public Set<PermissionARL> getOperationPermissionARLs(String operationName, String signature, String role) {
    RoleARL roleARL = getOperationRoleARL(operationName, signature, role);

    if (roleARL == null) {
      return null;
    } else {
      return roleARL.getPermissions();
    }
  }

  /**
   * @return Returns the operationPermissionValues.
   */
  public List<PermissionValue> getOperationPermissionValues() {
    return operationPermissionValues;
  }

  /**
   * Resolves the operation by name and signature first, then picks the first role whose name
   * matches ignoring case.
   */
  public RoleARL getOperationRoleARL(String operationName, String signature, String role) {
    OperationARL opARL = getOperationARL(operationName, signature);
    if (opARL != null) {
      for (RoleARL roleARL : CollectionUtil.nullSafe(opARL.getRoles())) {
        if (roleARL.getName().equalsIgnoreCase(role)) {
          return roleARL;
        }
      }
    }
    return null;
  }

  /**
   * @return Returns the operations.
   */
  public List<OperationARL> getOperationsARL() {
    return operationsARL;
  }

  /**
   * Walks the attribute, then the role, then the permission names ignoring case; a missing
   * attribute or role gives false, not an error.
   */
  public boolean hasAttributePermission(String attributeName, String role, String permission) {
    Set<PermissionARL> permissions = getAttributePermissionARLs(attributeName, role);
    if (permissions != null) {
      for (PermissionARL permARL : CollectionUtil.nullSafe(permissions)) {
        if (permARL.getName().equalsIgnoreCase(permission)) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Same chain as hasAttributePermission but keyed by operation name and signature; true only if
   * some permission name matches ignoring case.
   */
  public boolean hasOperationPermission(String operationName, String signature, String role, String permission) {
    Set<PermissionARL> permissions = getOperationPermissionARLs(operationName, signature, role);
    for (PermissionARL perm : CollectionUtil.nullSafe(permissions)) {
      if (perm.getName().equalsIgnoreCase(permission))
        return true;
    }
    return false;
  }

  /**
   * Checks if the given security module is supported by the given attribute.
   * Returns true if it is supported or false otherwise.
   */
  public boolean isSecurityModSupportedByAttr(String attributeName, String secModule) {
    // False when the attribute is unknown; module names are compared ignoring case.
    AttributeARL atARL = getAttributeARL(attributeName);

    if (atARL != null) {
      List<SecurityModule> secModules = atARL.getSecurityModules();

      for (SecurityModule mod : CollectionUtil.nullSafe(secModules)) {
        if (mod.getName().equalsIgnoreCase(secModule)) {
          return true;
        }
      }
    }

    return false;
  }

  /**
   * Checks if the given security module is supported by the given operation.
   * Returns true if it is supported or false otherwise.
   */
  public boolean isSecurityModSupportedByOp(String operationName, String signature, String secModule) {
    // The operation must match by name and signature before its modules are checked, so the right
    // module under another signature still gives false.
    OperationARL opARL = getOperationARL(operationName, signature);

    if (opARL != null) {
      List<SecurityModule> secModules = opARL.getSecurityModules();

      for (SecurityModule mod : CollectionUtil.nullSafe(secModules)) {
        if (mod.getName().equalsIgnoreCase(secModule)) {
          return true;
        }
      }
    }

    return false;
  }

  /**
   * Replaces one role's permissions on an attribute. Example on an empty ARL with default module
   * "m": ("Status", "admin", {"read", "write"}) creates entry "Status" with module "m" and role
   * "admin" holding two permissions; a later call with role "ADMIN" finds that same role and
   * replaces its permissions, keeping the name "admin". The array is iterated directly, so it must
   * not be null.
   */
  public void setAttributePermissions(String attributeName, String role, String[] permissions) {
    AttributeARL atARL = getAttributeARL(attributeName);
    if (atARL == null) {
      atARL = new AttributeARL();
      atARL.setName(attributeName);
      atARL.addSecurityModule(getDefaultSecurityModule());
      addAttributeARL(atARL);
    }
    // Runs the attribute lookup again, which now finds the entry added above, so a new role lands
    // on the right entry.
    RoleARL roleARL = getAttributeRoleARL(attributeName, role);
    if (roleARL == null) {
      roleARL = new RoleARL();
      roleARL.setName(role);
      atARL.addRole(roleARL);
    } else {
      // An existing role keeps its object identity; only its permissions are swapped.
      roleARL.clearPermissions();
    }
    List<PermissionARL> permissionARLs = new ArrayList<>(3);
    for (String permission : permissions) {
      PermissionARL permARL = new PermissionARL();
      permARL.setName(permission);
      permissionARLs.add(permARL);
    }
    roleARL.setPermissions(permissionARLs);
  }

  /**
   * @param attributePermissionValues The attributePermissionValues to set.
   */
  public void setAttributePermissionValues(List<PermissionValue> attributePermissionValues) {
    this.attributePermissionValues = attributePermissionValues;
  }

  /**
   * @param attributesARL The attributesARL to set.
   */
  public void setAttributesARL(List<AttributeARL> attributesARL) {
    this.attributesARL = attributesARL;
  }

  /**
   * Unlike setAttributePermissions, a new entry here gets only the given modules and not the
   * default one; an existing entry loses its old modules but keeps its roles. The array must not
   * be null.
   */
  public void setAttributeSecurityModules(String attributeName, String[] secModules) {
    AttributeARL atARL = getAttributeARL(attributeName);
    if (atARL == null) {
      atARL = new AttributeARL();
      atARL.setName(attributeName);
      addAttributeARL(atARL);
    } else {
      atARL.clearSecurityModules();
    }
    for (String secModule : secModules) {
      atARL.addSecurityModule(secModule);
    }
  }

  public void setDefaultSecurityModule(String defaultSecurityModule) {
    this.defaultSecurityModule = defaultSecurityModule;
  }

  /**
   * @param mbean The mbean to set.
   */
  public void setMbeanName(String mbean) {
    this.mbeanName = mbean;
  }

  /**
   * Operation counterpart of setAttributePermissions, keyed by name and signature; the signature
   * is stored as given, so a null signature stays null and later lookups must also pass null.
   */
  public void setOperationPermissions(String operationName, String signature, String role,
          String[] permissions) {
    OperationARL opARL = getOperationARL(operationName, signature);
    if (opARL == null) {
      opARL = new OperationARL();
      opARL.setName(operationName);
      opARL.setSignature(signature);
      opARL.addSecurityModule(getDefaultSecurityModule());
      addOperationARL(opARL);
    }
    RoleARL roleARL = getOperationRoleARL(operationName, signature, role);
    if (roleARL == null) {
      roleARL = new RoleARL();
      roleARL.setName(role);
      opARL.addRole(roleARL);
    } else {
      roleARL.clearPermissions();
    }
    List<PermissionARL> permissionARLs = new ArrayList<>(2);
    for (String permission : CollectionUtil.nullSafe(permissions)) {
      PermissionARL permARL = new PermissionARL();
      permARL.setName(permission);
      permissionARLs.add(permARL);
    }
    roleARL.setPermissions(permissionARLs);
  }

  /**
   * @param operationPermissionValues The operationPermissionValues to set.
   */
  public void setOperationPermissionValues(List<PermissionValue> operationPermissionValues) {
    this.operationPermissionValues = operationPermissionValues;
  }

  /**
   * @param ops The operations to set.
   */
  public void setOperationsARL(List<OperationARL> ops) {
    this.operationsARL = ops;
  }

  /**
   * Sets the modules for the entry matching name and signature, creating it with no default module
   * when missing and clearing old modules otherwise; roles are kept.
   */
  public void setOperationSecurityModules(String operationName, String signature, String[] secModules) {
    OperationARL opARL = getOperationARL(operationName, signature);
    if (opARL == null) {
      opARL = new OperationARL();
      opARL.setName(operationName);
      opARL.setSignature(signature);
      addOperationARL(opARL);
    } else {
      opARL.clearSecurityModules();
    }
    for (String secModuleName : secModules) {
      opARL.addSecurityModule(secModuleName);
    }
  }

  /**
   * Translates the ARL instance to an XML document.
   */
  public String toXML() throws IOException {
    // The document order is mbean, then attributes, then operations, and within each section the
    // permission values come before the entries.
    Document doc = new Document();

    // Create the root element
    Element root = new Element(XML_ELEMENT_ROOT);
    doc.addContent(root);

    // Add the mbean name and default security module name
    Element mbean = new Element(XML_ELEMENT_MBEAN);
    mbean.setAttribute(XML_ELEMENT_MBEAN_ATTRIBUTE_NAME, getMbeanName());
    mbean.setAttribute(XML_ELEMENT_MBEAN_ATTRIBUTE_DEFAULT_SEC_MODULE, getDefaultSecurityModule());
    root.addContent(mbean);

    // Add attribute permission values
    Element attributes = new Element(XML_ELEMENT_ATTRIBUTES);
    root.addContent(attributes);
    for (PermissionValue permValue : CollectionUtil.nullSafe(attributePermissionValues)) {
      Element permissionValue = new Element(XML_ELEMENT_PERMISSION_VALUE);
      attributes.addContent(permissionValue);
      permissionValue.setAttribute(XML_ELEMENT_PERMISSION_VALUE_ATTRIBUTE_NAME, permValue.getName());
      permissionValue.setAttribute(XML_ELEMENT_PERMISSION_VALUE_ATTRIBUTE_ABBREVIATION, permValue.getAbbreviation());
      permissionValue.setAttribute(XML_ELEMENT_PERMISSION_VALUE_ATTRIBUTE_DESCRIPTION, permValue.getDescription());
    }

    // Add the attribute access requirements
    for (AttributeARL attributeARL : CollectionUtil.nullSafe(attributesARL)) {
      Element attribute = new Element(XML_ELEMENT_ATTRIBUTE);
      attributes.addContent(attribute);

      attribute.setAttribute(XML_ELEMENT_ATTRIBUTE_ATTRIBUTE_NAME, attributeARL.getName());

      // Add the applicable security modules
      Element modules = new Element(XML_ELEMENT_SECURITY_MODULES);
      attribute.addContent(modules);

      for (SecurityModule secModule : CollectionUtil.nullSafe(attributeARL.getSecurityModules())) {
        Element module = new Element(XML_ELEMENT_MODULE);
        module.setAttribute(XML_ELEMENT_MODULE_NAME, secModule.getName());
        modules.addContent(module);
      }

      // Add all roles applicable to this attribute
      for (RoleARL roleARL : CollectionUtil.nullSafe(attributeARL.getRoles())) {
        Element role = new Element(XML_ELEMENT_ROLE);
        attribute.addContent(role);
        role.setAttribute(XML_ELEMENT_ROLE_ATTRIBUTE_NAME, roleARL.getName());

        // Add the allowed permissions for this role
        for (PermissionARL permARL : CollectionUtil.nullSafe(roleARL.getPermissions())) {
          Element permission = new Element(XML_ELEMENT_PERMISSION);
          role.addContent(permission);
          permission.setAttribute(XML_ELEMENT_PERMISSION_ATTRIBUTE_NAME, permARL.getName());
        }
      }
    }

    Element operations = new Element(XML_ELEMENT_OPERATIONS);
    root.addContent(operations);

    // Add operation permission values
    for (PermissionValue permValue : CollectionUtil.nullSafe(operationPermissionValues)) {
      Element permissionValue = new Element(XML_ELEMENT_PERMISSION_VALUE);
      operations.addContent(permissionValue);
      permissionValue.setAttribute(XML_ELEMENT_PERMISSION_VALUE_ATTRIBUTE_NAME, permValue.getName());
      permissionValue.setAttribute(XML_ELEMENT_PERMISSION_VALUE_ATTRIBUTE_ABBREVIATION, permValue.getAbbreviation());
      permissionValue.setAttribute(XML_ELEMENT_PERMISSION_VALUE_ATTRIBUTE_DESCRIPTION, permValue.getDescription());
    }

    // Add the operation access requirements
    for (OperationARL opARL : CollectionUtil.nullSafe(operationsARL)) {
      Element op = new Element(XML_ELEMENT_OPERATION);
      operations.addContent(op);

      op.setAttribute(XML_ELEMENT_OPERATION_ATTRIBUTE_NAME, opARL.getName());
      String signature = opARL.getSignature();
      // A null signature is written as an empty string, so the XML text does not distinguish a
      // null signature from "", although the lookups in this class do.
      if (signature == null) {
        signature = "";
      }
      op.setAttribute(XML_ELEMENT_OPERATION_ATTRIBUTE_SIGNATURE, signature);

      // Add the applicable security modules
      Element modules = new Element(XML_ELEMENT_SECURITY_MODULES);
      op.addContent(modules);

      for (SecurityModule secModule : CollectionUtil.nullSafe(opARL.getSecurityModules())) {
        Element module = new Element(XML_ELEMENT_MODULE);
        module.setAttribute(XML_ELEMENT_MODULE_NAME, secModule.getName());
        modules.addContent(module);
      }

      // Add all roles applicable to this operation
      for (RoleARL roleARL : CollectionUtil.nullSafe(opARL.getRoles())) {
        Element role = new Element(XML_ELEMENT_ROLE);
        op.addContent(role);
        role.setAttribute(XML_ELEMENT_ROLE_ATTRIBUTE_NAME, roleARL.getName());

        // Add the allowed permissions for this role
        for (PermissionARL permARL : CollectionUtil.nullSafe(roleARL.getPermissions())) {
          Element permission = new Element(XML_ELEMENT_PERMISSION);
          role.addContent(permission);
          permission.setAttribute(XML_ELEMENT_PERMISSION_ATTRIBUTE_NAME, permARL.getName());
        }
      }
    }

    // Turning the document into text is left to JDomUtil.toString, whose output is returned as is.
    String xml = JDomUtil.toString(doc);
    return xml;
  }
}
