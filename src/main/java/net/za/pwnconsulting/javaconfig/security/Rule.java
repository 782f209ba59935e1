package net.za.pwnconsulting.javaconfig.security;

import java.math.BigInteger;

/**
 * A security rule that defines the allow or deny of a specific privilege.
 * For example, a rule could say Allow 1024.
 * There are two types of rules: Allow and Deny.
 * Rules can be added to ACLs to extend the scope or reduce the scope of an ACL.
 */
public class Rule {

  /**
   * Rule types are plain ints. RuleFilterHelper ignores any type other than RULE_ALLOW and
   * RULE_DENY.
   */
  public static final int RULE_ALLOW = 0;
  public static final int RULE_DENY = 1;

  private int mPrivilege;
  private int mRuleType;

  /**
   * Constructor
   * @param pPrivilege is the value for the Privilege which this rule relates to.
   * @param pRuleType is one of RULE_ALLOW or RULE_DENY
   */
  public Rule(int pPrivilege, int pRuleType) {
    this.mPrivilege = pPrivilege;
    this.mRuleType = pRuleType;
  }

  /**
   * @return the value of the Privilege this rule relates to.
   */
  public int getPrivilege() {
    return mPrivilege;
  }

  /**
   * @return the Rule type (RULE_ALLOW or RULE_DENY)
   */
  public int getRuleType() {
    return mRuleType;
  }

  /**
   * @return true if the specified role contains the privilege that is specified for this rule.
   *
   * pUserRole is the bit mask for the user's role.
   */
   public boolean isPrivilegeInRole(BigInteger pUserRole) {
     // The privilege value is the bit index, so a rule for 10 matches a mask of 1024. testBit
     // throws ArithmeticException for a negative index.
     if (pUserRole.testBit(this.mPrivilege))
       return true;
     else
       return false;
   }

}
