package net.za.pwnconsulting.javaconfig.security;

/**
 * Exception thrown when a privilege is not found.
 */
public class PrivilegeNotFoundException extends Exception {

  /**
   * Constructor
   *
   * @param pString is the error message.
   */
  public PrivilegeNotFoundException(String pString) {
    // This exception is checked, so callers of the Privileges name lookups must handle a miss.
    super(pString);
  }

}
