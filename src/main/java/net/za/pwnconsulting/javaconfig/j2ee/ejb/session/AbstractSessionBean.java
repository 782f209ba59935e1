package net.za.pwnconsulting.javaconfig.j2ee.ejb.session;

import java.rmi.RemoteException;

import javax.ejb.EJBException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

import net.za.pwnconsulting.javaconfig.j2ee.ejb.AbstractEJB;

/**
 * This class takes care of managing the SessionContext
 */
public abstract class AbstractSessionBean extends AbstractEJB implements SessionBean
{
  private SessionContext mSessionContext;

  /**
   * Retrieve the SessionContext (for subclasses)
   * @return The session context
   */
  final protected SessionContext getSessionContext()
  {
    // Returns null until the container has called setSessionContext.
    return mSessionContext;
  }

  /**
   * Sets the sessioncontext
   *
   * Inherited from the SessionBean interface
   * @param pSessionContext The session context
   */
  public void setSessionContext(SessionContext pSessionContext)
  {
    // Stored as given, with no null check; subclasses read it only through getSessionContext.
    mSessionContext = pSessionContext;
  }

  /**
   * Does nothing
   *
   * Inherited from the SessionBean interface
   * @exception EJBException If there is a problem
   * @exception RemoteException If there is a problem
   */
  public void ejbRemove() throws EJBException, RemoteException
  {

  }
}
