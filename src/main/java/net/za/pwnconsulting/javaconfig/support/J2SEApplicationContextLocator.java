package net.za.pwnconsulting.javaconfig.support;

/**
 * Locates the ApplicationContext of an AC_STATIC application: one BasicApplicationContext, kept in a
 * static field for the life of the JVM.
 */
public class J2SEApplicationContextLocator implements IApplicationContextLocator {

  private static final ApplicationContext mApplicationContext = new BasicApplicationContext();

  /**
   * @return the one ApplicationContext of this JVM
   */
  public ApplicationContext getApplicationContext() {
    return mApplicationContext;
  }
}
