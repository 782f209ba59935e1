package net.za.pwnconsulting.javaconfig.security;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import net.za.pwnconsulting.javaconfig.exceptions.InvalidDataException;
import net.za.pwnconsulting.javaconfig.utils.Utils;

/**
 * A class for storing the various roles that can be allocated to a user.
 * Also a utility class for dealing with these roles.
 *
 * Typically this would be implemented by a single instance of this object being 'loaded' by a servlet
 * into the servlet context.  Thereafter, when a user starts a session and logs in, and is allocated
 * a role, this role is selected from your collection of defined roles and the role object is placed
 * in the user's session.
 */
public class Roles {
  /**
   * A raw list of Role objects in insertion order. Every lookup casts each element to Role.
   */
  private List mRoles;


  /**
   * Constructor
   */
  public Roles() {
    mRoles = new ArrayList();
  }


  /**
   * Add a role to this Roles object
   *
   * @param pRole to add to this Roles object
   *
   * @throws InvalidDataException when the role is not specified
   */
  public void addRole(Role pRole) throws InvalidDataException {
    // Nameless roles are refused, so the name lookups never call equals on a null name. Neither
    // names nor unique IDs are checked for duplicates.
    if (pRole == null || Utils.isEmptyString(pRole.getName()))
      throw new InvalidDataException("Role not specified");
    else
      mRoles.add(pRole);
  }


  /**
   * Get a specific role within the collection.  This is a bitmask.
   *
   * This method compares names while searching.
   * If you have the role ID, you can use getRoleValueByID() instead.
   *
   * @param pRoleName to retrieve
   * @return BigInteger value of the role value
   *
   * @throws RoleNotFoundException when the role can't be found.
   */
  public BigInteger getRoleValueByName(String pRoleName) throws RoleNotFoundException {
    // The first role with a matching name wins. Its mask is recomputed from its privileges on
    // every call.
    for (int i = 0; i < mRoles.size(); i++) {
      Role vRole = (Role) mRoles.get(i);
      if (vRole.getName().equals(pRoleName))
        return vRole.getPrivilege();
    }
    // A miss throws rather than returning zero, because zero is the valid mask of a role with no
    // privileges.
    throw new RoleNotFoundException("Role [" + pRoleName + "] was not found");
  }


  /**
   * Get a specific role's unique ID.
   *
   * @param pRoleName to retrieve
   * @return the unique ID of the role
   *
   * @throws RoleNotFoundException when the role can't be found.
   */
  public int getRoleIDByName(String pRoleName) throws RoleNotFoundException {
    for (int i = 0; i < mRoles.size(); i++) {
      Role vRole = (Role) mRoles.get(i);
      if (vRole.getName().equals(pRoleName))
        return vRole.getUniqueID();
    }
    throw new RoleNotFoundException("Role [" + pRoleName + "] was not found");
  }


  /**
   * Get a specific role within the collection.  This is a bitmask.
   *
   * @param pRoleID to retrieve
   * @return BigInteger value of the role value
   *
   * @throws RoleNotFoundException when the role can't be found.
   */
  public BigInteger getRoleValueByID(int pRoleID) throws RoleNotFoundException {
    // The first role with this ID wins if two roles share an ID.
    for (int i = 0; i < mRoles.size(); i++) {
      Role vRole = (Role) mRoles.get(i);
      if (vRole.getUniqueID() == pRoleID) {
        return vRole.getPrivilege();
      }
    }
    throw new RoleNotFoundException("Role [" + pRoleID + "] was not found");
  }


  /**
   * Get a specific role within the collection.  This is a Role object.
   *
   * @param pRoleID to retrieve
   * @return Role object
   *
   * @throws RoleNotFoundException when the role can't be found.
   */
  public Role getRoleByID(int pRoleID) throws RoleNotFoundException {
    for (int i = 0; i < mRoles.size(); i++) {
      Role vRole = (Role) mRoles.get(i);
      if (vRole.getUniqueID() == pRoleID) {
        return vRole;
      }
    }
    throw new RoleNotFoundException("Role [" + pRoleID + "] was not found");
  }


  /*
   * Get all the roles that are defined in the system irrespective of whether they are visible or not.
   *
   * @return a List of the roles that have been defined in this configuration.
   */
  public List getAllRoles() {
    // This returns the live internal list, so roles added through it skip the name check in
    // addRole.
    return mRoles;
  }


  /**
   * Get a list of the visible roles configured for this system.
   *
   * @return a List of Role objects.
   */
  public List getAllVisibleRoles() {
    // A new list is built on each call, but it holds the same Role instances as the internal list.
    List vRoles = new ArrayList();
    for (int i = 0; i < mRoles.size(); i++) {
      Role vRole = (Role) mRoles.get(i);
      if (vRole.isVisible())
        vRoles.add(vRole);
    }
    return vRoles;
  }

}
