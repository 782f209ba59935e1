package net.za.pwnconsulting.javaconfig.security;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

/**
 * A role is a predefined collection of privileges.
 *
 * A role has three parts: an unique internal ID, a unique name, and the bitmask which represents this
 * role's effective privileges.
 */
public class Role {

  private String mName;
  private int mUniqueID;
  private boolean mVisible;
  private List mPrivileges;

  /**
   * Constructor
   *
   * @param pName is the unique name for the role
   * @param pUniqueID is the unique ID for the role
   * @param pVisible whether this role is visible to the user when choosing a role.
   * @param pPrivileges is the list containing the Privilege objects for this role.
   */
  public Role(String pName, int pUniqueID, boolean pVisible, List pPrivileges) {
    this.mName = pName;
    this.mUniqueID = pUniqueID;
    this.mVisible = pVisible;
    if (pPrivileges == null) {
      this.mPrivileges = new ArrayList();
    } else {
      // The caller's list is kept, not copied. Later changes to it and calls to addPrivilege here
      // are seen through both references.
      this.mPrivileges = pPrivileges;
    }
  }

  /**
   * @return the name of this role
   */
  public String getName() {
    return mName;
  }


  /**
   * A utility method for instances where you use reflection to populate Role objects.
   * @param pName to set on the object
   */
  public void setName(String pName) {
    mName = pName;
  }

  /**
   * @return the unique ID of this role
   */
  public int getUniqueID() {
    return mUniqueID;
  }

  /**
   * A utility method for instances where you use reflection to populate Role objects.
   * @param pUniqueID to set on the object
   */
  public void setUniqueID(int pUniqueID) {
    mUniqueID = pUniqueID;
  }

  /**
   * @return true if this role is visible to the user when choosing a role.
   */
  public boolean isVisible() {
    return mVisible;
  }

  /**
   * A utility method for instances where you use reflection to populate Role objects.
   * @param pVisible to set on the object
   */
  public void setVisible(boolean pVisible) {
    mVisible = pVisible;
  }

  /**
   * Retrieve the bitmask value for this set of privileges (essentially, the bitmask result).
   *
   * @return a BigInteger which contains the bit mask representing the privileges represented by this role.
   */
  public BigInteger getPrivilege() {

    // Each privilege value is a bit position. For example, privileges 0, 3 and 5 give 1 + 8 + 32 =
    // 41. Duplicate values set the same bit only once, and an empty list gives 0.
    BigInteger vEffectivePrivilege = BigInteger.ZERO;

    for (int i = 0; i < mPrivileges.size(); i++) {
      int vPrivilege = ((Privilege) mPrivileges.get(i)).getValue();
      vEffectivePrivilege = vEffectivePrivilege.setBit(vPrivilege);
    }

    return vEffectivePrivilege;

  }


  /**
   * Whether the role contains a specific privilege name.
   * @param pPrivilege to look for.
   *
   * @return true if the role has this privilege allocated to it; otherwise false
   */
  public boolean hasPrivilege(String pPrivilege) {
    // Matches by name, not by value. An empty privilege list always gives false.
    for (int i = 0; i < mPrivileges.size(); i++) {
      if (((Privilege) mPrivileges.get(i)).getName().equals(pPrivilege))
        return true;
    }
    return false;
  }


  /**
   * Add a specific privilege to this role instance.  Use with care as this privilege will not be
   * applied to the base definition (e.g. the definition in a server's configuration file).
   * @param pPrivilege to apply.
   */
  public void addPrivilege(Privilege pPrivilege) {
    // The mask from getPrivilege is rebuilt on every call, so an added privilege takes effect on
    // the next check.
    mPrivileges.add(pPrivilege);
  }

}
