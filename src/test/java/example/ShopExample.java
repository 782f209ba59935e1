/*
 * Runs a sample application from end to end: it finds the application context, loads a
 * configuration file into it, prints a setting with the application name, encrypts and decrypts
 * through a configured bean, prints a role mask, and takes and releases a lock.
 * ApplicationContextLocator reads its type and name from system properties on each call, so they
 * must be set before main runs.
 */
package example;

import net.za.pwnconsulting.javaconfig.concurrent.locking.Lock;
import net.za.pwnconsulting.javaconfig.concurrent.locking.LockLocator;
import net.za.pwnconsulting.javaconfig.concurrent.locking.LockLocatorFactory;
import net.za.pwnconsulting.javaconfig.core.BasicConfiguration;
import net.za.pwnconsulting.javaconfig.support.ApplicationContext;
import net.za.pwnconsulting.javaconfig.support.ApplicationContextLocator;
import net.za.pwnconsulting.javaconfig.utils.encryption.Encryption;

/**
 * The README's example: an application that loads its appmain.xml through the ApplicationContextLocator
 * (run with -Djavaconfig.java_app_type=J2SE_APP -Djavaconfig.application_name=Shop), then uses a bean,
 * its roles and a lock.
 */
public class ShopExample
{
	public static void main(String[] pArgs) throws Exception
	{
		ApplicationContextLocator vLocator = new ApplicationContextLocator();
		ApplicationContext vAC = vLocator.getApplicationContext();
		vAC.addBasicConfiguration("/example/appmain.xml", null);

		// getApplicationName returns System.getProperty directly, so this is null when
		// javaconfig.application_name is unset.
		BasicConfiguration vConfig = vAC.getBasicConfiguration(vLocator.getApplicationName());
		System.out.println(vConfig.getSettings().getParameterByName("Greeting") + ", " + vConfig.getAppName());

		// BeanFactory looks beans up by name and base class together; a definition without
		// singleton="false" is a singleton, so each call returns the same held instance.
		Encryption vCipher = (Encryption) vAC.getBeanFactory("Shop").getBean("cipher", Encryption.class);
		// When the bean is a singleton, this key holds for every later user of that same instance.
		vCipher.init("shop-key");
		String vSecret = vCipher.encryptData("card 4111");
		System.out.println("cipher: " + vSecret + " -> " + vCipher.decryptData(vSecret));

		System.out.println("customer role mask: " + vConfig.getRoles().getRoleValueByName("customer"));

		LockLocator vLocks = LockLocatorFactory.getLockLocator();
		// The lock is found again below by its area and id alone, "basket" and "42".
		vLocks.saveLock(new Lock("alice", "basket", Lock.LOCK_TYPE_EXCLUSIVE, Lock.LOCK_GRANULARITY_FINE, "42"));
		System.out.println("basket 42 locked by " + vLocks.getLock("basket", "42").getLockOwner() + ": " +
			vLocks.isLockActive("basket", "42"));
		vLocks.removeLock("basket", "42");
		System.out.println("basket 42 locked after release: " + vLocks.isLockActive("basket", "42"));

		vAC.shutdown();
	}
}
