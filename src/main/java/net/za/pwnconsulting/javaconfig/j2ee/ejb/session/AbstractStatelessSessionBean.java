package net.za.pwnconsulting.javaconfig.j2ee.ejb.session;

/**
 * The base class of stateless session beans
 */
public abstract class AbstractStatelessSessionBean extends AbstractSessionBean
{
  /**
   * Called by the container to create the bean
   */
  public abstract void ejbCreate();
}
