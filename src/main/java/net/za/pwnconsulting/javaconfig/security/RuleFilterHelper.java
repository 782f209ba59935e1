package net.za.pwnconsulting.javaconfig.security;

import java.math.BigInteger;
import java.util.List;

/**
 * A helper class intended to assist in enforcing security rules.
 * Basically, how the security checks run comes down to simple bit testing.  We can apply the
 * user's role bitmask (which is a combination of the one or more roles that the user has) to an ACL to
 * see if the user is allowed to perform a specified action.  Alternatively, we can check whether a user's
 * role has a specific privilege allocated to it, without checking the ACL.  This might be useful if
 * you describe an ACL for cash handling, and you don't want to include a Deny rule in the ACL for
 * cash handle, but leaving privilege such that only users WITH the privilege can make use of
 * the ACL.
 */
public class RuleFilterHelper {

  /**
   * Private constructor to prevent instantiation of this object.
   */
  private RuleFilterHelper() {
  }

  /**
   * Given a bit mask of what roles the user has, does the ACL permit or deny the user
   * to perform the task that uses the ACL?
   *
   * @param pUserRoles is a list of role IDs that the user is allocated.
   * @param pSystemRoles is the collection of roles configured for the system.
   * @param pACL you wish to apply.
   *
   * @return true if the user's roles are allowed by the ACL; otherwise, false.
   *
   * @throws RoleNotFoundException
   */
  public static boolean applyRulesToRoles(List pUserRoles, Roles pSystemRoles, ACL pACL) throws RoleNotFoundException {

    // Only a rule whose privilege bit is set in the user's mask can change this starting value.
    boolean vAccessGranted = pACL.isAllowByDefault(); // By default, whatever the ACL expects (see ACL comments)

    BigInteger vEffectiveRoles = BigInteger.ZERO;
    for (int i = 0; i < pUserRoles.size(); i++) {
      Integer vRole = (Integer) pUserRoles.get(i);
      // The user's roles are OR-ed into one mask, so role masks 5 and 6 give 7. Each element must
      // be an Integer role ID, and an unknown ID throws RoleNotFoundException.
      vEffectiveRoles = vEffectiveRoles.or(pSystemRoles.getRoleByID(vRole).getPrivilege());
    }

    // For each rule in the ACL, see if a rule applies
    for (int i = 0; i < pACL.getRules().size(); i++) {
      Rule vRule = (Rule) pACL.getRules().get(i);

      // if a rule matches, apply its type
      if (vEffectiveRoles.testBit(vRule.getPrivilege())) {

        // In an allow-by-default ACL the first matching Allow ends the check, so later rules are
        // not read. A matching Deny there only sets false, and a later Allow can reverse it.
        if (vRule.getRuleType() == Rule.RULE_ALLOW) {
          vAccessGranted = true;

          if (pACL.isAllowByDefault())
            return vAccessGranted; // Short-circuit main loop
        } else
          if (vRule.getRuleType() == Rule.RULE_DENY) {
          // This is the mirror case. In a deny-by-default ACL the first matching Deny ends the
          // check and overrides any earlier Allow.
          vAccessGranted = false;

          if (!pACL.isAllowByDefault())
            return vAccessGranted; // Short-circuit main loop
        }
      }
    }

    // With no matching rule this is the ACL default. An empty role list gives mask 0, which
    // matches nothing.
    return vAccessGranted;

  }



  /**
   * Check whether a role has a specific privilege allocated to it.  If not, access is not permitted.
   * @param pUserRoles is a list of role IDs that the user is allocated.
   * @param pSystemRoles is the collection of roles configured for the system.
   * @param pPrivilege you wish to apply.
   *
   * @return true if one of the user's roles has the privilege allocated to it; otherwise, false.
   *
   * @throws RoleNotFoundException
   */
  public static boolean applyRulesToRoles(List pUserRoles, Roles pSystemRoles, String pPrivilege) throws RoleNotFoundException {

    // For each of the user's roles, see if it has the privilege
    for (int i = 0; i < pUserRoles.size(); i++) {
      // Privileges are matched by name here, not by bitmask, and the check stops at the first role
      // that has one.
      Integer vRole = (Integer) pUserRoles.get(i);
      if (pSystemRoles.getRoleByID(vRole).hasPrivilege(pPrivilege)) {
        return true;
      }
    }

    return false;
  }


}
