package net.za.pwnconsulting.javaconfig.support;

import net.za.pwnconsulting.dblayer.DBLayer;
import net.za.pwnconsulting.javaconfig.beans.BeanFactory;
import net.za.pwnconsulting.javaconfig.core.BasicConfiguration;
import net.za.pwnconsulting.javaconfig.core.ConfigurationException;

/**
 * Root application context initialization and storage class.
 * An application context manages the life of your application configuration file.
 * You can manage numerous different configuration files (and the server, web application or ear file
 * in which instantiate at startup) by specifying an 'Application Name'.
 * Certain overall environmental configurations, such as database configurations can be declared
 * static, and all objects within the JVM can use them.
 * Other more 'specialized' configuration files can be stored so that only a specific instance of
 * a running server can get access to them.  For example, the application Blah could state that
 * configuration file Foo should only be accessed from inside application Blah.
 *
 * One configuration file can serve multiple servers.  In this case, putting an ApplicationContext
 * into the servlet context instead of a normal context will assist by increasing how 'visible' more
 * specialized configurations are.
 *
 * Once an ApplicationContext is initialized, you need to shutdown() the
 * ApplicationContext before re-initializing it and starting up again.
 *
 */
public interface ApplicationContext {

  /**
   * Retrieve the bean factory containing initialized beans for the specific application name.
   * @param pAppName is the name of your application.
   * @return the BeanFactory instance configured by your bean.xml file.
   * @throws ConfigurationException
   */
  public BeanFactory getBeanFactory(String pAppName) throws ConfigurationException;

  /**
   * Retrieve the bean factory containing configured database layer instances for the specific application name.
   * This is where your DBLayer will be if an application configuration was instantiated with an established database layer
   * connection configuration and configured correctly.
   *
   * @param pAppName is the name of your application.
   * @return the BeanFactory instance configured by your dblayer.xml file.
   * @throws ConfigurationException
   */
  public BeanFactory getDBLayerBeanFactory(String pAppName) throws ConfigurationException;

  /**
   * Retrieve the database layer from the DBLayer's bean factory.
   * Code is basically:
   * @see net.za.pwnconsulting.dblayer.DBLayer
   * <pre>
   * ApplicationContext vApplicationContext = vLocator.getApplicationContext();
   * DBLayer dbLayer = vApplicationContext.getDBLayer("application_name");
   * </pre>
   *
   * @param pAppName is the name of your application.
   * @return the DBLayer instance from the DBLayer bean factory.
   * @throws ConfigurationException
   */
  public DBLayer getDBLayer(String pAppName) throws ConfigurationException;

  
  /**
   * Retrieve the configuration based on the application name.  If the application name doesn't exist, will
   * throw an exception as it indicates something has gone wrong with the initialization.
   * @param pAppName is the name of your application.
   * @return the BasicConfiguration instance configured by your appmain.xml file.
   * @throws ConfigurationException
   */
  public BasicConfiguration getBasicConfiguration(String pAppName) throws ConfigurationException;


  
  /**
   * Start up a configuration based on an application name.
   * This method will start up the BasicConfiguration so that job servers can be started.
   * This method will also start up the DBLayer so that it knows how to get Job Queue and other data.
   *
   * @param pBasicConfigurationFilePath
   * @param pAppName
   *
   * @throws ConfigurationException
   *
   * @see BasicConfiguration
   */
  public void addBasicConfiguration(String pBasicConfigurationFilePath, String pAppName) throws ConfigurationException;


  /**
   * Start up a configuration based on an application name.  Obviously, this is a thread-safe method.
   * This method will start up the BasicConfiguration so that job servers can be started.
   * This method will also start up the DBLayer so that it knows how to get Job Queue and other data - if pLoadDBlayer=true
   *
   * @param pBasicConfigurationFilePath
   * @param pAppName
   *        If pAppName is not null and a configuration is already stored under it, that configuration is reused.
   *        Otherwise the configuration is loaded and stored in a map based on the name of the application inside the configuration file.
   * @param pLoadDBLayer is whether to load the datalayer. If this is false, dblayer.xml will not be loaded.
   * 
   * @throws ConfigurationException
   *
   * @see BasicConfiguration
   */
  public void addBasicConfiguration(String pBasicConfigurationFilePath, String pAppName, boolean pLoadDBLayer) throws ConfigurationException;

  
  /**
   * Shut down the entire ApplicationContext (all DBLayer and all BasicConfiguration objects) such that it
   * can reinitialize again later on.
   */
  public void shutdown();


}
