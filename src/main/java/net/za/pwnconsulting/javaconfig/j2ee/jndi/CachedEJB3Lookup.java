package net.za.pwnconsulting.javaconfig.j2ee.jndi;

import java.util.Hashtable;

/**
 * Cached look-up of EJB 3 beans: an EJB 3 bean has no home, so the object bound under the name is
 * the bean itself.
 */
public class CachedEJB3Lookup extends CachedEJBLookup
{
  // Constructors ------------------------------------------------------------
  public CachedEJB3Lookup(String pApplicationName)
  throws JNDIException
  {
    super(pApplicationName);
  }

  public CachedEJB3Lookup(String pApplicationName, Hashtable pEnvironment)
  throws JNDIException
  {
    super(pApplicationName, pEnvironment);
  }

  // Protected methods -------------------------------------------------------
  /**
   * Returns the object bound under the name, through the cache of CachedJNDISupport.
   */
  protected Object lookupEJB(String pObjectName, boolean pRemote)
  throws JNDIException
  {
    return lookup(pObjectName);
  }
}
