package net.za.pwnconsulting.javaconfig.support;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.za.pwnconsulting.dblayer.DBLayer;
import net.za.pwnconsulting.dblayer.config.DBLayerConfiguration;
import net.za.pwnconsulting.javaconfig.beans.BeanFactory;
import net.za.pwnconsulting.javaconfig.core.BasicConfiguration;
import net.za.pwnconsulting.javaconfig.core.BasicLogger;
import net.za.pwnconsulting.javaconfig.core.ConfigurationException;
import net.za.pwnconsulting.javaconfig.core.LMS;

import org.apache.log4j.Logger;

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
 */
public abstract class AbstractApplicationContext implements ApplicationContext {

  /**
   * The logger is named after the runtime class, so subclasses log under their own name.
   */
  protected final Logger mLogger = Logger.getLogger(getClass().getName());

  /**
   * A map containing BasicConfigurations for each application
   */
  private static Map mBasicConfigurations;

  /**
   * A map containing DBLayerConfiguration objects for specific BasicConfigurations.
   */
  private static Map mDBLayerConfigurations;

  /**
   * A reference counter for how many times a configuration has been added to this application context.
   * When this value drops back to 0, shutdown() unloads all configurations.
   */
  private static int mRefCount;


  /**
   * Constructor.  Shouldn't be used unless you are writing an ApplicationContextLocator.
   */
  protected AbstractApplicationContext() {
    // These fields are static, so constructing any instance resets the configurations and count
    // shared by every instance in the class loader.
    mBasicConfigurations = new HashMap();
    mDBLayerConfigurations = new HashMap();
    mRefCount = 0;
  }


  /**
   * Retrieve the bean factory containing configured database layer instances for the specific application name.
   * This is where your DBLayer will be if an application configuration was instantiated with an established database layer
   * connection configuration and configured correctly.
   *
   * @param pAppName is the name of your application.
   * @return the BeanFactory instance configured by your dblayer.xml file.
   * @throws ConfigurationException
   */
  public BeanFactory getDBLayerBeanFactory(String pAppName) throws ConfigurationException {
    if (pAppName == null || pAppName.equals(""))
      throw new ConfigurationException("No Application Name was specified for the DBLayer Bean Factory");

    // An entry exists only after addBasicConfiguration ran with pLoadDBLayer true for an appmain
    // file that names a dblayer config file.
    if (!mDBLayerConfigurations.containsKey(pAppName))
      throw new ConfigurationException("DBLayerConfiguration object does not yet exist for application [" + pAppName + "]");

    // This returns the factory already held by the stored DBLayerConfiguration. Nothing is built
    // on demand.
    return ((DBLayerConfiguration) mDBLayerConfigurations.get(pAppName)).getBeanFactory();
  }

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
  public DBLayer getDBLayer(String pAppName) throws ConfigurationException {
    try {
      // Any failure, including the ConfigurationException from the lookup above, is rewrapped with
      // its message and kept as the cause.
      return (DBLayer) getDBLayerBeanFactory(pAppName).getBean(DBLayer.class);
    }catch(Exception e) {
      throw new ConfigurationException("Could not locate DBLayer in the BeanFactory: " + e.getMessage(), e);
    }
  }


  /**
   * Retrieve the bean factory containing initialized beans for the specific application name.
   * @param pAppName is the name of your application.
   * @return the BeanFactory instance configured by your bean.xml file.
   * @throws ConfigurationException
   */
  public BeanFactory getBeanFactory(String pAppName) throws ConfigurationException {
    if (pAppName == null || pAppName.equals(""))
      throw new ConfigurationException("No Application Name was specified for the BasicConfiguration");

    // The map is keyed by the app name declared inside the configuration file, not by the file
    // path.
    BasicConfiguration vBC = (BasicConfiguration) mBasicConfigurations.get(pAppName);

    if (vBC == null)
      throw new ConfigurationException("No Basic Configuration was found for application [" + pAppName + "] in the ApplicationContext");

    return vBC.getBeanFactory();
  }


  /**
   * Retrieve the configuration based on the application name.  If the application name doesn't exist, will
   * throw an exception as it indicates something has gone wrong with the initialization.
   * @param pAppName is the name of your application.
   * @return the BasicConfiguration instance configured by your appmain.xml file.
   * @throws ConfigurationException
   */
  public BasicConfiguration getBasicConfiguration(String pAppName) throws ConfigurationException {
    if (pAppName == null || pAppName.equals(""))
      throw new ConfigurationException("No Application Name was specified for the BasicConfiguration");

    BasicConfiguration vBC = (BasicConfiguration) mBasicConfigurations.get(pAppName);

    if (vBC == null)
      throw new ConfigurationException("No Basic Configuration was found for application [" + pAppName + "] in the ApplicationContext");

    return vBC;
  }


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
  public void addBasicConfiguration(String pBasicConfigurationFilePath, String pAppName) throws ConfigurationException {
    // This form always tries to load the DBLayer.
    addBasicConfiguration(pBasicConfigurationFilePath, pAppName, true);
  }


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
  public void addBasicConfiguration(String pBasicConfigurationFilePath, String pAppName, boolean pLoadDBLayer) throws ConfigurationException {

    // pAppName may be null, but the file path may not.
    if (pBasicConfigurationFilePath == null)
      throw new ConfigurationException("No Basic Configuration File Path was specified for ApplicationContext");


    //========================================================================================
    //++++++++++++++++++++++++++++++Configuration Load Phase++++++++++++++++++++++++++++++++++
    //========================================================================================

    // Load up the configuration files and have the BeanFactory(ies) load up as well so that
    // the user can query the contents of getBeanFactory() respectively.

    synchronized (mBasicConfigurations) {
      // All loading happens under the lock on the static map, which is the same lock shutdown()
      // takes.
      BasicConfiguration vBasicConfiguration;
      String vAppName = pAppName;

      // A given name that is already stored skips the file completely. Otherwise the file is
      // parsed, because the name it declares is only known after init.
      if (pAppName == null || !mBasicConfigurations.containsKey(pAppName)) {
        vBasicConfiguration = new BasicConfiguration();
        vBasicConfiguration.init(pBasicConfigurationFilePath);

        // From here on the name declared in the file is used, even when the caller passed a
        // different pAppName.
        vAppName = vBasicConfiguration.getAppName();

        // The first load of a name wins. A second file declaring the same name is parsed and then
        // dropped, and the stored configuration is used below.
        if (!mBasicConfigurations.containsKey(vAppName)) {
          mBasicConfigurations.put(vAppName, vBasicConfiguration);
          BasicLogger.getBasicLogger().info(mLogger, LMS.OWNER_JAVACONFIG, "BasicConfiguration for application [" + vAppName + "] loaded.");
        } else {
          BasicLogger.getBasicLogger().info(mLogger, LMS.OWNER_JAVACONFIG, "BasicConfiguration for application [" + vAppName + "] already loaded - discarding...");
        }
      }

      // The count goes up on every call, including reused or discarded loads, so each call needs
      // one matching shutdown().
      mRefCount++;

      // Load up a DBLayer Configuration if it has not already been run
      if (pLoadDBLayer && !mDBLayerConfigurations.containsKey(vAppName)) {
        BasicLogger.getBasicLogger().info(mLogger, LMS.OWNER_JAVACONFIG, "Kick-starting DBConnectionLayer for application [" + vAppName + "]...");

        try {
          // The configuration is read back from the map, because the local variable may hold the
          // discarded duplicate or be unassigned when the name was already stored.
          vBasicConfiguration = (BasicConfiguration) mBasicConfigurations.get(vAppName);
          
          // It is *not* an error if dblayer is not specied in a j2ee-app or j2se-app in the appmain.xml file.
          // DBLayer is not required
          if (!vBasicConfiguration.existsSpecificNode("/j2ee-app/dblayer/@configfile_path")) {
            // A missing dblayer entry is only a warning. No DBLayerConfiguration is stored, so
            // getDBLayerBeanFactory for this app throws later.
            BasicLogger.getBasicLogger().warn(mLogger, LMS.OWNER_JAVACONFIG, "Could not locate the entry in [j2ee-app] for the configuration file location of [dblayer].  This warning may safely be ignored if DBLayer is not used in this project."); 
          } else {
            // If this constructor throws, no entry is stored, and a later call for the same name
            // tries the DBLayer load again. The count has already been increased by then.
            mDBLayerConfigurations.put(vAppName, new DBLayerConfiguration(vBasicConfiguration));
          }
        } catch(LinkageError e) {
          BasicLogger.getBasicLogger().info(mLogger, LMS.OWNER_JAVACONFIG, "DBConnectionLayer not loaded because of a class Linkage error for application [" + vAppName + "].  " +
              "This could happen if dblayer.jar is not in the same class loader scope than javaconfig*.jar. Remember, " +
          "even if DBLayer is not configured (or used), it is still required that dblayer.jar be deployed with javaconfig*.jar.");

          // If DBLayer is not in scope with JavaConfig, something is wrong and there's an error, even if DBLayer is not used.
          throw e;
        }

        BasicLogger.getBasicLogger().info(mLogger, LMS.OWNER_JAVACONFIG, "DBConnectionLayer for application [" + vAppName + "] is running...");
      } else if (!pLoadDBLayer) {
        BasicLogger.getBasicLogger().info(mLogger, LMS.OWNER_JAVACONFIG, "DBConnectionLayer for application [" + vAppName + "] skipped.");
        
      } else {
        BasicLogger.getBasicLogger().info(mLogger, LMS.OWNER_JAVACONFIG, "DBConnectionLayer for application [" + vAppName + "] already loaded.");
      } // END IF
    } // END SYNCHRONIZED()
  }


  /**
   * Shut down the entire ApplicationContext (all DBLayer and all BasicConfiguration objects) such that it
   * can reinitialize again later on.
   */
  public void shutdown() {
    synchronized (mBasicConfigurations) {
      // Only the call that brings the count to zero or below unloads; earlier calls just
      // decrement. A shutdown with the count already at zero unloads at once.
      if (--mRefCount > 0) {
        return;
      }

      BasicLogger.getBasicLogger().info(mLogger, LMS.OWNER_JAVACONFIG, "Shutting down ApplicationContext....");

      //========================================================================================
      //+++++++++++++++++++++++++++++Configuration Unload Phase+++++++++++++++++++++++++++++++++
      //========================================================================================
      Iterator vI = mDBLayerConfigurations.keySet().iterator();
      // DBLayer configurations are shut down first, because each was built from a
      // BasicConfiguration that is shut down next.
      while (vI.hasNext())
        ((DBLayerConfiguration) mDBLayerConfigurations.get(vI.next())).shutdown();

      vI = mBasicConfigurations.keySet().iterator();
      while (vI.hasNext())
        ((BasicConfiguration) mBasicConfigurations.get(vI.next())).shutdown();

      // The maps are cleared only after every shutdown call returns, so an exception from one
      // leaves both maps populated.
      mDBLayerConfigurations.clear();
      mBasicConfigurations.clear();

      BasicLogger.getBasicLogger().info(mLogger, LMS.OWNER_JAVACONFIG, "Shut down ApplicationContext");
      //========================================================================================
      //+++++++++++++++++++++++++++++Configuration Unload Phase+++++++++++++++++++++++++++++++++
      //========================================================================================

    }
  }
}
