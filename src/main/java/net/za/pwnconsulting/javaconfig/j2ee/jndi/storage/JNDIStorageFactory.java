/*
 * Picks the storage implementation from the application type that ApplicationContextLocator
 * reports: LAJNDIStorage for a J2SE application and HAJNDIStorage for a J2EE one. Any other type
 * raises ConfigurationException. Each call returns a new instance.
 */
package net.za.pwnconsulting.javaconfig.j2ee.jndi.storage;

import net.za.pwnconsulting.javaconfig.core.ConfigurationException;
import net.za.pwnconsulting.javaconfig.support.ApplicationContextLocator;

public class JNDIStorageFactory {

    public static JNDIStorage getJNDIStorage() throws ConfigurationException {
        if (new ApplicationContextLocator().getJavaAppType() == ApplicationContextLocator.J2SE_APP) {
            return(new LAJNDIStorage());
        } else if (new ApplicationContextLocator().getJavaAppType() == ApplicationContextLocator.J2EE_APP) {
            return(new HAJNDIStorage());
        } else {
        	throw new ConfigurationException("No application type was defined in the ApplicationContextLocator");
        }
    }
}
