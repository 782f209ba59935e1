package net.za.pwnconsulting.javaconfig.security;

/**
 * Exception thrown when a role is not found.
 */
public class RoleNotFoundException extends Exception {

  /**
   * Constructor
   *
   * @param pString is the error message.
   */
  public RoleNotFoundException(String pString) {
    // This exception is checked. It is thrown by the Roles lookups and passed on by
    // RuleFilterHelper when a user's role ID is not configured.
    super(pString);
  }

}
