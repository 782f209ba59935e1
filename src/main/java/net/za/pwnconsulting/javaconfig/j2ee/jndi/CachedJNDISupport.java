/*
 * Puts a cache in front of JNDISupport.lookup. Each found object is stored in the bean factory of
 * the named application's basic configuration under JNDI_CACHE_ plus the name, and later lookups
 * of that name are answered from there. The application context is located once at construction,
 * but the bean factory is fetched from it on every lookup. Only lookup is overridden, so bind,
 * rebind, unbind and exists act on the naming context directly and never add, refresh or drop
 * cached entries.
 */
package net.za.pwnconsulting.javaconfig.j2ee.jndi;

import java.util.Hashtable;

import net.za.pwnconsulting.javaconfig.beans.BeanFactory;
import net.za.pwnconsulting.javaconfig.beans.BeanFactoryException;
import net.za.pwnconsulting.javaconfig.core.ConfigurationException;
import net.za.pwnconsulting.javaconfig.support.ApplicationContext;
import net.za.pwnconsulting.javaconfig.support.ApplicationContextLocator;
import net.za.pwnconsulting.javaconfig.support.ApplicationContextLocatorException;

public class CachedJNDISupport extends JNDISupport
{
  // Instance variables ------------------------------------------------------
  protected String mApplicationName;
  protected ApplicationContext mAC;

  // Constructors ------------------------------------------------------------
  public CachedJNDISupport(String pApplicationName)
  throws JNDIException
  {
    // This constructor implicitly runs the no-argument JNDISupport constructor first, so the
    // default InitialContext is used.
    internalInit(pApplicationName);
  }

  public CachedJNDISupport(String pApplicationName, Hashtable pEnvironment)
  throws JNDIException
  {
    super(pEnvironment);

    internalInit(pApplicationName);
  }

  private void internalInit(String pApplicationName)
  throws JNDIException
  {
    try
    {
      mApplicationName = pApplicationName;
      mAC = new ApplicationContextLocator().getApplicationContext();
    }
    catch (ApplicationContextLocatorException e)
    {
      throw new JNDIException(
        "Could not locate the application context: " + e.getMessage(), e
      );
    }
  }

  // Public methods ----------------------------------------------------------
  public Object lookup(String pObjectName)
  throws JNDIException
  {
    final String PREFIX = "JNDI_CACHE_";

    try
    {
      BeanFactory vBF =
        mAC.getBasicConfiguration(mApplicationName).getBeanFactory();

      if (vBF.findBean(PREFIX + pObjectName, Object.class, null))
      {
        return vBF.getBean(PREFIX + pObjectName, Object.class);
      }
      else
      {
        // Only a successful lookup is stored. A failed one throws a JNDIException from the
        // superclass, so the next call for that name goes to JNDI again.
        Object vObject = super.lookup(pObjectName);

        vBF.addExistingBean(PREFIX + pObjectName, vObject,
            Object.class, true);

        return vObject;
      }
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
