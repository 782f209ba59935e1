package net.za.pwnconsulting.javaconfig.security;

import java.util.ArrayList;
import java.util.List;

/**
 * An ACL storage class.
 * When applying an ACL, all rules are checked to see if the user has one of the specified privileges
 * (by testing the rule's privilege bit in the user's role bitmask).
 *
 * If you want your ACL to perform an 'allow for all roles except'-style operation, use isAllowByDefault()
 * and setAllowByDefault() to set your ACL.
 *
 * If you want your ACL to perform an 'deny for all roles except'-style operation, just don't use the allow by default option
 * by using setAllowByDefault().
 */
public class SimpleACL implements ACL {

  /**
   * Rules are kept in insertion order. That order decides the outcome, because RuleFilterHelper
   * returns on the first decisive match.
   */
  private List mRules;

  /*
   * True if you want the ACL to be allow by default - i.e. the ACL will expect specific Deny rules to be specified.
   * False if you want the ACL to be deny by default - i.e. the ACL will expect specific Allow rules to be specified.
   */
  private boolean mAllowByDefault = false;


  /**
   * Constructor
   */
  public SimpleACL() {
    mRules = new ArrayList();
  }


  /**
   * Retrieve a list of the class net.za.pwnconsulting.javaconfig.security.Rule objects which this ACL relates to.
   */
  public List getRules() {
    // The live list is returned, so rules added through it count just like those added with
    // addRule.
    return mRules;
  }


  /**
   * Add another rule to apply to this role assignment.
   */
  public void addRule(Rule pRule) {
    mRules.add(pRule);
  }


  /* (non-Javadoc)
   * @see net.za.pwnconsulting.javaconfig.security.ACL#isAllowByDefault()
   */
  public boolean isAllowByDefault() {
    // This starts as false, so a new SimpleACL denies everyone until Allow rules are added.
    return mAllowByDefault;
  }


  /* (non-Javadoc)
   * @see net.za.pwnconsulting.javaconfig.security.ACL#setAllowByDefault(boolean)
   */
  public void setAllowByDefault(boolean pAllowByDefault) {
    this.mAllowByDefault = pAllowByDefault;
  }

}
