package net.za.pwnconsulting.javaconfig.concurrent.locking;

import net.za.pwnconsulting.javaconfig.core.ConfigurationException;
import net.za.pwnconsulting.javaconfig.support.ApplicationContextLocator;

public class LockLocatorFactory 
{
	private LockLocatorFactory() {
		
	}
	
	public static LockLocator getLockLocator() 
		throws ConfigurationException 
	{
		// 1 = J2SE application, 2 = J2EE application
		if (new ApplicationContextLocator().getJavaAppType() == 1) {
			return new J2SELockLocator();
		} 
		else if (new ApplicationContextLocator().getJavaAppType() == 2) {
			return new J2EELockLocator();
		} 
		else {
			throw new ConfigurationException(
				"No application type was defined in the ApplicationContextLocator"
			);
		}
	}
}
