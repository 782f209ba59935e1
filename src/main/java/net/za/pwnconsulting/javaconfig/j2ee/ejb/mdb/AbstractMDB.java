package net.za.pwnconsulting.javaconfig.j2ee.ejb.mdb;

import javax.ejb.EJBException;
import javax.ejb.MessageDrivenBean;
import javax.ejb.MessageDrivenContext;

import net.za.pwnconsulting.javaconfig.j2ee.ejb.AbstractEJB;

/**
 * This implementation simply takes care of the {@link MessageDrivenContext}
 */
public abstract class AbstractMDB extends AbstractEJB implements MessageDrivenBean
{
  /** The message driven context */
  protected MessageDrivenContext mMDC;

  /**
   * Inherited from {@link MessageDrivenBean}
   * @see MessageDrivenBean#ejbRemove()
   * @exception EJBException If there is a problem
   */
  public void ejbRemove() throws EJBException
  {
    // The context is null before the container calls setMessageDrivenContext and after removal, so
    // subclasses must not use it then.
    mMDC = null;
  }

  /**
   * Called by the container to create the bean
   */
  public abstract void ejbCreate();

  /**
   * Inherited from {@link MessageDrivenBean}
   * @see MessageDrivenBean#setMessageDrivenContext(MessageDrivenContext)
   * @exception EJBException If there is a problem
   */
  public void setMessageDrivenContext(MessageDrivenContext pMessageDrivenContext) throws EJBException
  {
    // Stored as given, with no null check.
    mMDC = pMessageDrivenContext;
  }
}
