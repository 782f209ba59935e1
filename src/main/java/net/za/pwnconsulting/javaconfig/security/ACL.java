package net.za.pwnconsulting.javaconfig.security;

import java.util.List;

/**
 * Each element of getRules() is expected to be a Rule, because RuleFilterHelper casts every entry
 * to Rule when it applies the ACL.
 */
public interface ACL {

  /**
   * Retrieve a list of the class net.za.pwnconsulting.javaconfig.security.Rule objects which this ACL relates to.
   */
  public List getRules();

  /*
   * True if you want the ACL to be allow by default - i.e. the ACL will expect specific Deny rules to be specified.
   * False if you want the ACL to be deny by default - i.e. the ACL will expect specific Allow rules to be specified.
   */
  public abstract boolean isAllowByDefault();

  /*
   * Sets whether the ACL is allow by default or not.
   */
  public abstract void setAllowByDefault(boolean pAllowByDefault);

  /**
   * Add another rule to apply to this role assignment.
   */
  public void addRule(Rule pRule);


}
