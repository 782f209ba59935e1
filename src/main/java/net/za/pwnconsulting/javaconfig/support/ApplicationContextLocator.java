package net.za.pwnconsulting.javaconfig.support;

/**
 * The ApplicationContextLocator of the library.  Its values come from system properties, so that an
 * application configures it without code:
 * <ul>
 * <li>javaconfig.java_app_type: J2SE_APP or J2EE_APP</li>
 * <li>javaconfig.application_name: the name of the application</li>
 * <li>javaconfig.storage_method: AC_STATIC (the default) or AC_JNDI</li>
 * </ul>
 */
public class ApplicationContextLocator extends AbstractApplicationContextLocator {

  /** The system property naming the type of application */
  private static final String PROPERTY_JAVA_APP_TYPE = "javaconfig.java_app_type";

  /** The system property naming the application */
  private static final String PROPERTY_APPLICATION_NAME = "javaconfig.application_name";

  /** The system property naming the storage method of the application context */
  private static final String PROPERTY_STORAGE_METHOD = "javaconfig.storage_method";

  /**
   * @return J2SE_APP or J2EE_APP, as javaconfig.java_app_type says; UNDEFINED_APP when it is unset or unknown
   */
  public int getJavaAppType() {
    String vType = System.getProperty(PROPERTY_JAVA_APP_TYPE);

    if ("J2SE_APP".equals(vType))
      return J2SE_APP;
    if ("J2EE_APP".equals(vType))
      return J2EE_APP;
    return UNDEFINED_APP;
  }

  /**
   * @return the value of javaconfig.application_name
   */
  public String getApplicationName() {
    return System.getProperty(PROPERTY_APPLICATION_NAME);
  }

  /**
   * @return AC_JNDI when javaconfig.storage_method says so, else AC_STATIC
   */
  public int getApplicationContextStorageMethod() {
    return "AC_JNDI".equals(System.getProperty(PROPERTY_STORAGE_METHOD)) ? AC_JNDI : AC_STATIC;
  }
}
