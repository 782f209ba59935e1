package net.za.pwnconsulting.javaconfig.security;

import java.util.ArrayList;
import java.util.List;

import net.za.pwnconsulting.javaconfig.exceptions.InvalidDataException;
import net.za.pwnconsulting.javaconfig.utils.Utils;

/**
 * A class for storing the various privileges that can be allocated to a user.
 * Also a utility class for dealing with these privileges.
 */
public class Privileges {

  private List mPrivileges;

  /**
   * Constructor
   */
  public Privileges() {
    mPrivileges = new ArrayList();
  }


  /**
   * Add a privilege to this Privileges object
   * @param pPrivilege
   *
   * @throws InvalidDataException when the privilege is not specified
   */
  public void addPrivilege(Privilege pPrivilege) throws InvalidDataException {
    // Null or nameless privileges are refused, so the name search below never calls equals on a
    // null name. Duplicate names and values are still accepted.
    if (pPrivilege == null || Utils.isEmptyString(pPrivilege.getName()))
      throw new InvalidDataException("Privilege not specified");
    else
      mPrivileges.add(pPrivilege);
  }


  /**
   * Get a specific privilege value within the collection by its name.
   *
   * @param pPrivilegeName to retrieve
   * @return privilege's value
   *
   * @throws PrivilegeNotFoundException when the requested privilege is not found
   */
  public int getPrivilegeValueByName(String pPrivilegeName) throws PrivilegeNotFoundException {
    return getPrivilegeByName(pPrivilegeName).getValue();
  }


  /**
   * Retrieve a specific privilege within the collection by its unique name.
   *
   * @param pPrivilegeName to retrieve
   * @return specific privilege
   *
   * @throws PrivilegeNotFoundException when the requested privilege is not found
   */
  public Privilege getPrivilegeByName(String pPrivilegeName) throws PrivilegeNotFoundException {
    // The search runs in insertion order, so with duplicate names the earliest added privilege is
    // returned.
    for (int i = 0; i < mPrivileges.size(); i++) {
      Privilege vPrivilege = (Privilege) mPrivileges.get(i);
      if (vPrivilege.getName().equals(pPrivilegeName))
        return vPrivilege;
    }
    // A miss throws rather than returning a sentinel, because 0 is a valid privilege value.
    throw new PrivilegeNotFoundException("Privilege [" + pPrivilegeName + "] was not found");
  }

}
