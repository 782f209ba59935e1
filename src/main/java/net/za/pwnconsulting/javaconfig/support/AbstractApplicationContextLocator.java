package net.za.pwnconsulting.javaconfig.support;

/**
 * An ApplicationContextLocator locates your ApplicationContext using an implementation of
 * this class.
 * For maximum reuse, it is best to have your own extension of this class for your
 * company's / application wide settings.  If you put these values in code, you have the
 * additional requirement of having instances of this class on the classpath for all your
 * applications.
 */
public abstract class AbstractApplicationContextLocator implements IApplicationContextLocator {

  public static final int J2SE_APP = 1;
  public static final int J2EE_APP = 2;
  /**
   * getApplicationContext rejects any app type other than J2SE_APP and J2EE_APP, so this value
   * always fails there.
   */
  protected static final int UNDEFINED_APP = -1;

  /**
   * Html, Swing, etc - Application Context where we store the appcontext object using an accessor method
   */
  public static final int AC_STATIC = 10;

  /**
   * EJB, Servlet, etc - Application Context where we store the appcontext object in the servlet engine via a J2EE mechanism such as JNDI
   */
  public static final int AC_JNDI = 11;

  /**
   * This method is final so every locator runs the same checks. The context comes from a J2SE or
   * J2EE locator picked by storage method, not from this instance.
   */
  public final ApplicationContext getApplicationContext() throws ApplicationContextLocatorException {

    // The app type is only validated here; the storage method alone picks which locator is used.
    if (getJavaAppType() != J2SE_APP && getJavaAppType() != J2EE_APP)
      throw new ApplicationContextLocatorException("Descendant class did not override getJavaAppType().  Did you remember to create a descendant class for AbstractApplicationContextLocator?");

    if (getApplicationContextStorageMethod() == AC_STATIC) {
      return new J2SEApplicationContextLocator().getApplicationContext();
    } else if (getApplicationContextStorageMethod() == AC_JNDI) {
      return new J2EEApplicationContextLocator().getApplicationContext();
    } else {
      throw new ApplicationContextLocatorException("Internal Error: The application context storage method was not specified");
    }
  }


  /**
   * Whether the application is J2SE_APP or J2EE_APP
   */
  public abstract int getJavaAppType();


  /**
   * The name of the application.
   */
  public abstract String getApplicationName();

  /**
   * The method of stowing the ApplicationContext.
   * If applicable, consider filling this object out in the ApplicationContextLocator descendant instead of
   * implementing these methods here.
   *
   * Considerations for choosing this value also mandate whether the AbstractApplicationContextLocators.getApplicationContext() will have
   * to implement a way to retrieve your ApplicationContext.
   *
   * @see AbstractApplicationContextLocator#AC_STATIC
   * @see AbstractApplicationContextLocator#AC_JNDI
   */
  public int getApplicationContextStorageMethod() {
    // Static storage is the default. A subclass returning anything other than AC_STATIC or AC_JNDI
    // gets an exception from getApplicationContext.
    return AC_STATIC;
  }
}
