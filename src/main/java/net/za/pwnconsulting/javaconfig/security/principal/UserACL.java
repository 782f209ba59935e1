package net.za.pwnconsulting.javaconfig.security.principal;

import java.util.List;

/**
 * A list passed to RuleFilterHelper as user roles must hold Integer role IDs.
 */
public interface UserACL {

  /**
  * Retrieve a list of the roles that are allocated to the user.
   * Usually the first index in this list is the default role that the user will see when logging on.
  */
  public List getRoles();

}
