/*
 * Picks the LockLocator implementation from the application type that ApplicationContextLocator
 * reports. J2SE gets J2SELockLocator, J2EE gets J2EELockLocator, and any other type raises
 * ConfigurationException. Each call builds a new locator.
 */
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
		if (new ApplicationContextLocator().getJavaAppType() == ApplicationContextLocator.J2SE_APP) {
			return new J2SELockLocator();
		} 
		else if (new ApplicationContextLocator().getJavaAppType() == ApplicationContextLocator.J2EE_APP) {
			return new J2EELockLocator();
		} 
		else {
			throw new ConfigurationException(
				"No application type was defined in the ApplicationContextLocator"
			);
		}
	}
}
