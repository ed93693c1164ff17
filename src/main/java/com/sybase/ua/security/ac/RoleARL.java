package com.sybase.ua.security.ac;

import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamField;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Defines a role along with all of its permissions. Two RoleARL instances are
 * equal if they have the same name and their associated permissions sets are
 * equivalent. RoleARL instances are used in both the AttributeARL and
 * OperationARL classes.
 */
public class RoleARL implements Serializable, Comparable<RoleARL> {
  static final long serialVersionUID = -5808472079011251964L;

  /**
   * Orders by name only, case-sensitively, ignoring permissions. A role with a null name throws.
   */
  public static Comparator<RoleARL> getNameComparator() {
    return new Comparator<RoleARL>() {
      @Override
      public int compare(RoleARL o1, RoleARL o2) {
        return o1.getName().compareTo(o2.getName());
      }
    };
  }

  /**
   * The stream declares permissions as a List although the field is a Set. writeObject converts
   * the set, and readObject accepts either form.
   */
  static final ObjectStreamField[] serialPersistentFields = { new ObjectStreamField("name", String.class),
      new ObjectStreamField("permissions", java.util.List.class) };

  private String name;

  /**
   * Permissions are deduplicated by PermissionARL equality. Iteration order is not defined.
   */
  private Set<PermissionARL> permissions = new HashSet<>(5);

  public RoleARL() {}

  public RoleARL(String name, Collection<PermissionARL> permissions) {
    setName(name);
    setPermissions(permissions);
  }

  public RoleARL(String name, PermissionARL... permissions) {
    setName(name);
    setPermissions(Arrays.asList(permissions));
  }

  public void addPermission(PermissionARL permARL) {
    // setPermissions must not be given this role's own set: it clears the set first and then
    // copies nothing back.
    if (!permissions.contains(permARL)) {
      permissions.add(permARL);
    }
  }

  public void clearPermissions() {
    permissions.clear();
  }

  /**
   * Compare two instances of RoleARL objects. The comparison algorithm is done
   * in the following order:
   * <ul>
   * <li>Compare the name. If the name can be distinctly ordered, return that
   * comparison.
   * <li>Compare by permission set size. If permissions set size is different,
   * return.
   * <li>Compare the permissions pairwise in iteration order. If the permissions
   * can be distinctly ordered, return that comparison.
   * </ul>
   */
  @Override
  public int compareTo(RoleARL o) {
    // Only the sign of the result matters. For example, sizes 3 and 1 return 2.
    int diff = 0;
    // First compare based on name
    if ((diff = name.compareTo(o.getName())) != 0) {
      return diff;
    }

    // If the names are the same, compare the permissions size
    if ((diff = permissions.size() - o.getPermissions().size()) != 0) {
      return diff;
    }

    // If the permission sizes are the same, compare each element in the sets
    Iterator<PermissionARL> cmpPerms = o.getPermissions().iterator();
    for (PermissionARL perm : permissions) {
      // diff is still 0 on entry to each pass, so += acts as plain assignment.
      diff += perm.toString().compareTo(cmpPerms.next().toString());
      if (diff != 0) {
        return diff;
      }
    }

    return diff;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    if (getClass() != obj.getClass())
      return false;
    RoleARL other = (RoleARL) obj;
    if (name == null) {
      if (other.name != null)
        return false;
    } else if (!name.equals(other.name))
      return false;
    if (permissions == null) {
      if (other.permissions != null)
        return false;
    } else if (!permissions.equals(other.permissions))
      return false;
    return true;
  }

  public String getName() {
    return name;
  }

  /**
   * @return Returns the permissions.
   */
  public Set<PermissionARL> getPermissions() {
    return permissions;
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    result = prime * result + ((name == null) ? 0 : name.hashCode());
    result = prime * result + ((permissions == null) ? 0 : permissions.hashCode());
    return result;
  }

  /**
   * Matches ignoring case, while equals compares permission sets exactly.
   */
  public boolean hasPermission(String permission) {
    for (PermissionARL perm : getPermissions()) {
      if (perm.getName().equalsIgnoreCase(permission))
        return true;
    }
    return false;
  }

  public void setName(String name) {
    this.name = name;
  }

  public void setPermissions(Collection<PermissionARL> permissions) {
    this.permissions.clear();
    this.permissions.addAll(permissions);
  }

  @Override
  public String toString() {
    return name + ":" + permissions;
  }

  @SuppressWarnings("unchecked")
  private void readObject(ObjectInputStream ois) throws IOException {
    try {
      ObjectInputStream.GetField gf = ois.readFields();

      name = (String) gf.get("name", null);

      // The permissions may have been stored either as a set or as a list
      Object permissionsObject = gf.get("permissions", null);

      if (permissionsObject instanceof Set) {
        permissions = (Set<PermissionARL>) permissionsObject;
      } else {
        permissions = new HashSet<PermissionARL>();
        permissions.addAll((List<PermissionARL>) permissionsObject);
      }

      if (name == null || permissions == null) {
        throw new InvalidClassException("Error deserializing RoleARL");
      }
    } catch (Exception e) {
      throw new InvalidClassException("Error deserializing RoleARL: " + e.getMessage());
    }
  }

  private void writeObject(ObjectOutputStream oos) throws IOException {
    try {
      ObjectOutputStream.PutField pf = oos.putFields();
      pf.put("name", name);

      // Convert permissions set to a list for serialization
      List<PermissionARL> permissionsAsList = new ArrayList<PermissionARL>();
      // List order is the set's iteration order at the time of writing.
      permissionsAsList.addAll(permissions);
      pf.put("permissions", permissionsAsList);
      oos.writeFields();
    } catch (Exception e) {
      throw new InvalidClassException("Error serializing RoleARL: " + e.getMessage());
    }
  }
}
