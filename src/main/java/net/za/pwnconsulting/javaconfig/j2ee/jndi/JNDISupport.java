/*
 * Wraps one JNDI naming context, created at construction from the default or a given environment,
 * and forwards lookup, existence checks, bind, rebind, unbind and listing to it. Each method turns
 * a NamingException into a JNDIException that names the object and keeps the original as its
 * cause. Most methods log a debug line before and after the call, giving the elapsed time in whole
 * seconds.
 */
package net.za.pwnconsulting.javaconfig.j2ee.jndi;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NameNotFoundException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;

import net.za.pwnconsulting.javaconfig.core.BasicLogger;
import net.za.pwnconsulting.javaconfig.core.LMS;

import org.apache.log4j.Logger;

public class JNDISupport
{
  // Instance variables ------------------------------------------------------
  private Context mContext;
  /**
   * The logger is named after the runtime class, so subclasses such as CachedJNDISupport log under
   * their own name.
   */
  protected final Logger mLogger =
    Logger.getLogger(getClass().getName());

  // Constructors ------------------------------------------------------------
  public JNDISupport()
  throws JNDIException
  {
    try
    {
      mContext = new InitialContext();
    }
    catch (NamingException e)
    {
      throw new JNDIException(
        "Could not create an initial context: " + e.getMessage(), e
      );
    }
  }

  public JNDISupport(Hashtable pEnvironment)
  throws JNDIException
  {
    try
    {
      mContext = new InitialContext(pEnvironment);
    }
    catch (NamingException e)
    {
      throw new JNDIException(
        "Could not create an initial context: " + e.getMessage(), e
      );
    }
  }

  // Public methods ----------------------------------------------------------
  public Object lookup(String pObjectName)
  throws JNDIException
  {
    long vStart = System.currentTimeMillis();

    try
    {
      BasicLogger.getBasicLogger().debug(mLogger, LMS.OWNER_JAVACONFIG, "Looking up pObjectName [" + pObjectName + "]...");

      Object vObject = mContext.lookup(pObjectName);

      // Elapsed milliseconds are divided as longs, so the figure is truncated to whole seconds: a
      // 1999 ms lookup reports 1, and anything under 1000 ms reports 0.
      BasicLogger.getBasicLogger().debug(mLogger, LMS.OWNER_JAVACONFIG, "Looked up pObjectName [" + pObjectName + "] in [" + ((System.currentTimeMillis() - vStart) / 1000) + "] seconds...");

      return vObject;
    }
    catch (NamingException e)
    {
      // The elapsed time is logged on failure too, and then the naming error is rethrown with the
      // object name.
      BasicLogger.getBasicLogger().debug(mLogger, LMS.OWNER_JAVACONFIG, "Failed Looked up pObjectName [" + pObjectName + "] in [" + ((System.currentTimeMillis() - vStart) / 1000) + "] seconds...");

      throw new JNDIException(
        "Could not lookup object [" + pObjectName +
          "] in the JNDI tree: " + e.getMessage(), e
      );
    }
  }

  public boolean exists(String pObjectName)
  throws JNDIException
  {
    long vStart = System.currentTimeMillis();

    try
    {
      BasicLogger.getBasicLogger().debug(mLogger, LMS.OWNER_JAVACONFIG, "Exists pObjectName [" + pObjectName + "]...");

      Object vObject = mContext.lookup(pObjectName);

      BasicLogger.getBasicLogger().debug(mLogger, LMS.OWNER_JAVACONFIG, "Exists pObjectName [" + pObjectName + "] in [" + ((System.currentTimeMillis() - vStart) / 1000) + "] seconds...");

      // A name bound to null counts as absent, so this returns false even though the name is
      // bound.
      return vObject != null;
    }
    catch (NameNotFoundException e)
    {
      // This logs the same message as the success path, so the log does not show whether the name
      // was found.
      BasicLogger.getBasicLogger().debug(mLogger, LMS.OWNER_JAVACONFIG, "Exists pObjectName [" + pObjectName + "] in [" + ((System.currentTimeMillis() - vStart) / 1000) + "] seconds...");

      return false;
    }
    catch (NamingException e)
    {
      throw new JNDIException(
        "Could not determine object's existence [" + pObjectName +
          "] in the JNDI tree: " + e.getMessage(), e
      );
    }
  }

  public void unbind(String pObjectName)
  throws JNDIException
  {
    long vStart = System.currentTimeMillis();

    try
    {
      BasicLogger.getBasicLogger().debug(mLogger, LMS.OWNER_JAVACONFIG, "Unbind pObjectName [" + pObjectName + "]...");

      mContext.unbind(pObjectName);

      BasicLogger.getBasicLogger().debug(mLogger, LMS.OWNER_JAVACONFIG, "Unbind pObjectName [" + pObjectName + "] in [" + ((System.currentTimeMillis() - vStart) / 1000) + "] seconds...");

      return;
    }
    catch (NamingException e)
    {
      BasicLogger.getBasicLogger().debug(mLogger, LMS.OWNER_JAVACONFIG, "Failed Unbind pObjectName [" + pObjectName + "] in [" + ((System.currentTimeMillis() - vStart) / 1000) + "] seconds...");

      throw new JNDIException(
        "Could not unbind object [" + pObjectName + "] in the JNDI tree: " +
          e.getMessage(), e
      );
    }
  }

  /**
   * Unlike bind, this replaces whatever is already bound under the name, and it logs nothing.
   */
  public void rebind(String pObjectName, Object pObject)
  throws JNDIException
  {
    try
    {
      mContext.rebind(pObjectName, pObject);

      return;
    }
    catch (NamingException e)
    {
      throw new JNDIException(
        "Could not rebind object [" + pObjectName + "] in the JNDI tree: " +
          e.getMessage(), e
      );
    }
  }

  public void bind(String pObjectName, Object pObject)
  throws JNDIException
  {
    long vStart = System.currentTimeMillis();

    try
    {
      BasicLogger.getBasicLogger().debug(mLogger, LMS.OWNER_JAVACONFIG, "Bind pObjectName [" + pObjectName + "]...");

      // Context.bind refuses a name that is already bound, and that NamingException becomes a
      // JNDIException below.
      mContext.bind(pObjectName, pObject);

      BasicLogger.getBasicLogger().debug(mLogger, LMS.OWNER_JAVACONFIG, "Bind pObjectName [" + pObjectName + "] in [" + ((System.currentTimeMillis() - vStart) / 1000) + "] seconds...");

      return;
    }
    catch (NamingException e)
    {
      BasicLogger.getBasicLogger().debug(mLogger, LMS.OWNER_JAVACONFIG, "Failed Bind pObjectName [" + pObjectName + "] in [" + ((System.currentTimeMillis() - vStart) / 1000) + "] seconds...");

      throw new JNDIException(
        "Could not bind object [" + pObjectName + "] in the JNDI tree: " +
          e.getMessage(), e
      );
    }
  }

  public NamingEnumeration listBindings(String pObjectName)
  throws JNDIException
  {
    try
    {
      // The enumeration is passed to the caller unread. Errors raised while iterating it are
      // NamingExceptions and are not converted here.
      return mContext.listBindings(pObjectName);
    }
    catch (NamingException e)
    {
      throw new JNDIException(
        "Could not list the bindings for object [" + pObjectName +
          "] in the JNDI tree: " + e.getMessage(), e
      );
    }
  }

  public Context getInitialContext()
  {
    // Exposes the context itself, so calls made on it skip the logging and exception conversion of
    // this class.
    return mContext;
  }
}
