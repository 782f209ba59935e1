package net.za.pwnconsulting.javaconfig.j2ee.jndi.storage;

import net.za.pwnconsulting.javaconfig.core.ConfigurationException;
import net.za.pwnconsulting.javaconfig.support.ApplicationContextLocator;

public class JNDIStorageFactory {

    public static JNDIStorage getJNDIStorage() throws ConfigurationException {
        // application type 1 selects the LA storage, 2 the HA storage
        if (new ApplicationContextLocator().getJavaAppType() == 1) {
            return(new LAJNDIStorage());
        } else if (new ApplicationContextLocator().getJavaAppType() == 2) {
            return(new HAJNDIStorage());
        } else {
        	throw new ConfigurationException("No application type was defined in the ApplicationContextLocator");
        }
    }
}
