/*
 * Looks up an EJB home through the cached JNDI lookup, checks that it is a remote or local home,
 * calls its no-argument create() by reflection and stores the created object in the application's
 * bean factory under a prefixed name. Later calls for the same name return that stored object
 * without going to JNDI or calling create() again. Reflection and bean factory failures are
 * rethrown as a JNDIException that keeps the original as its cause.
 */
package net.za.pwnconsulting.javaconfig.j2ee.jndi;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Hashtable;

import javax.ejb.EJBHome;
import javax.ejb.EJBLocalHome;

import net.za.pwnconsulting.javaconfig.beans.BeanFactory;
import net.za.pwnconsulting.javaconfig.beans.BeanFactoryException;
import net.za.pwnconsulting.javaconfig.core.ConfigurationException;

public class CachedEJBLookup extends CachedJNDISupport
{
  // Constructors ------------------------------------------------------------
  public CachedEJBLookup(String pApplicationName)
  throws JNDIException
  {
    super(pApplicationName);
  }

  public CachedEJBLookup(String pApplicationName, Hashtable pEnvironment)
  throws JNDIException
  {
    super(pApplicationName, pEnvironment);
  }

  // Public methods ----------------------------------------------------------
  public Object lookupLocalEJB(String pObjectName)
  throws JNDIException
  {
    return lookupEJB(pObjectName, false);
  }

  public Object lookupRemoteEJB(String pObjectName)
  throws JNDIException
  {
    return lookupEJB(pObjectName, true);
  }

  // Protected methods -------------------------------------------------------
  protected Object lookupEJB(String pObjectName, boolean pRemote)
  throws JNDIException
  {
    // This differs from the JNDI_CACHE_ prefix used by super.lookup, so the home and the object
    // created from it are stored under separate keys: for name x, the home sits under JNDI_CACHE_x
    // and the created object under EJB_JNDI_CACHE_x.
    final String PREFIX = "EJB_JNDI_CACHE_";

    try
    {
      BeanFactory vBF =
        mAC.getBasicConfiguration(mApplicationName).getBeanFactory();

      // The key does not include pRemote, so a stored object is returned to either public method,
      // and the home type check below runs only on the first lookup of a name.
      if (vBF.findBean(PREFIX + pObjectName, Object.class, null))
      {
        return vBF.getBean(PREFIX + pObjectName, Object.class);
      }
      else
      {
        Object vObject = super.lookup(pObjectName);

        if (pRemote)
        {
          if (! (vObject instanceof EJBHome))
          {
            throw new JNDIException("Object located is not of type EJBHome");
          }
        }
        else
        {
          if (! (vObject instanceof EJBLocalHome))
          {
            throw new JNDIException("Object located is not of type EJBLocalHome");
          }
        }

        // create() is declared on each specific home interface, not on EJBHome or EJBLocalHome, so
        // it has to be found by reflection; a home without a public no-argument create() ends in
        // the NoSuchMethodException branch.
        Method vMethod =
          vObject.getClass().getMethod("create", null);
        Object vCreatedObject = vMethod.invoke(vObject, null);

        vBF.addExistingBean(PREFIX + pObjectName, vCreatedObject,
            Object.class, true);

        return vCreatedObject;
      }
    }
    catch (NoSuchMethodException e)
    {
      throw new JNDIException(
        "Object located does not have a create() method: " +
        e.getMessage(), e
      );
    }
    catch (IllegalAccessException e)
    {
      throw new JNDIException(
        "Object located does have a create() method, but it is inaccessible: " +
        e.getMessage(), e
      );
    }
    catch (InvocationTargetException e)
    {
      // The exception thrown inside create() is the cause of this InvocationTargetException, which
      // is kept as the nested cause.
      throw new JNDIException(
        "Object located does have a create() method, but it threw an exception: " +
        e.getMessage(), e
      );
    }
    catch (ConfigurationException e)
    {
      throw new JNDIException(
        "Could not locate the bean factory for application [" +
        mApplicationName + "]: " + e.getMessage(), e
      );
    }
    catch (BeanFactoryException e)
    {
      throw new JNDIException(
        "Problem in accessing the bean factory for application [" +
        mApplicationName + "]: " + e.getMessage(), e
      );
    }
  }
}
