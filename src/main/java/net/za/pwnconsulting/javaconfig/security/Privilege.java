package net.za.pwnconsulting.javaconfig.security;

import net.za.pwnconsulting.javaconfig.exceptions.InvalidDataException;

/**
 * A privilege represents a 'right' that a user has, such as:
 * <ul>
 * <li>the privilege of viewing details for his/her own account
 * <li>managing business account (e.g. account overrides, password resets, etc)
 * <li>system administrator rights
 * </ul>
 *
 * A privilege is made up of two parts: unique name and unique number.
 * A privilege value may not be negative, i.e. it must be 0 or greater.
 */
public class Privilege {

  private String mName;
  private int mValue;

  /**
   * Constructor
   * @param pName for your Privilege
   * @param pValue for the privilege.  Needs to be 0 or greater.
   *
   * @throws InvalidDataException if the value for the privilege is invalid.
   */
  public Privilege(String pName, int pValue) throws InvalidDataException {
    // The name is not checked here. Privileges.addPrivilege refuses a privilege whose name
    // Utils.isEmptyString reports as empty.
    this.mName = pName;
    // The value is used as a bit index in a BigInteger mask, and BigInteger.setBit throws
    // ArithmeticException for a negative index.
    if (pValue < 0)
      throw new InvalidDataException("Invalid privilege value specified.  Needs to be >= 0");
    else
      this.mValue = pValue;
  }

  /**
   * @return the name of this privilege
   */
  public String getName() {
    return mName;
  }

  /**
   * @return the value of this privilege
   */
  public int getValue() {
    return mValue;
  }

}
