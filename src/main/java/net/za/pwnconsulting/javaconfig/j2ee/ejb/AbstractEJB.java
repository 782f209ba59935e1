package net.za.pwnconsulting.javaconfig.j2ee.ejb;

import javax.ejb.EnterpriseBean;

import net.za.pwnconsulting.javaconfig.support.ApplicationContext;
import net.za.pwnconsulting.javaconfig.support.ApplicationContextLocator;
import net.za.pwnconsulting.javaconfig.support.ApplicationContextLocatorException;

import org.apache.log4j.Logger;

/**
 * This class takes care of such things as exposing the application context to the beans.
 */
public class AbstractEJB implements EnterpriseBean
{
  /**
   * Named after the runtime class, so each subclass logs under its own name rather than
   * AbstractEJB.
   */
  protected final Logger mLogger = Logger.getLogger(getClass().getName());

  protected ApplicationContext getApplicationContext() throws ApplicationContextLocatorException
  {
    // A new locator is created on every call; nothing is cached here.
    return new ApplicationContextLocator().getApplicationContext();
  }
}
