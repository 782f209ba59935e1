package net.za.pwnconsulting.javaconfig.support;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NameNotFoundException;
import javax.naming.NamingException;

/**
 * Locates the ApplicationContext of an AC_JNDI application: a BasicApplicationContext bound in JNDI
 * under JNDI_NAME, bound there on first use.
 */
public class J2EEApplicationContextLocator implements IApplicationContextLocator {

  /** The JNDI name the ApplicationContext is bound under */
  private static final String JNDI_NAME = "JavaConfigApplicationContext";

  /**
   * @return the ApplicationContext bound in JNDI
   * @throws ApplicationContextLocatorException if JNDI failed
   */
  public ApplicationContext getApplicationContext() throws ApplicationContextLocatorException {
    synchronized (J2EEApplicationContextLocator.class) {
      try {
        Context vContext = new InitialContext();

        try {
          return (ApplicationContext) vContext.lookup(JNDI_NAME);
        } catch (NameNotFoundException e) {
          ApplicationContext vApplicationContext = new BasicApplicationContext();

          vContext.bind(JNDI_NAME, vApplicationContext);
          return vApplicationContext;
        }
      } catch (NamingException e) {
        throw new ApplicationContextLocatorException("Could not locate the ApplicationContext in JNDI: " + e.getMessage(), e);
      }
    }
  }
}
