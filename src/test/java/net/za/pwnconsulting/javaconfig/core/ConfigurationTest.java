/*
 * Checks what loading a Shop configuration yields and how it fails: roles, settings, XML nodes and
 * beans from the shared appmain.xml through the locator, direct BeanFactory use, the error
 * messages for malformed files, LogMon logging, reloading after shutdown, and the locator's system
 * properties. Malformed files are written to temporary files with TestConfig.writeFile and passed
 * to BasicConfiguration.init. Each case pairs its XML with a fragment that the
 * ConfigurationException message must contain. The tests share JVM-wide state (system properties,
 * System.out and the BasicConfiguration log4j logger), and those that need the locator call
 * TestConfig.load themselves.
 */
package net.za.pwnconsulting.javaconfig.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.InetAddress;

import javax.naming.InitialContext;

import net.za.pwnconsulting.javaconfig.TestConfig;
import net.za.pwnconsulting.javaconfig.beans.BeanFactory;
import net.za.pwnconsulting.javaconfig.beans.BeanFactoryException;
import net.za.pwnconsulting.javaconfig.support.ApplicationContext;
import net.za.pwnconsulting.javaconfig.support.ApplicationContextLocator;
import net.za.pwnconsulting.javaconfig.support.ApplicationContextLocatorException;
import net.za.pwnconsulting.javaconfig.utils.encryption.Encryption;
import net.za.pwnconsulting.javaconfig.utils.encryption.Hash;
import net.za.pwnconsulting.javaconfig.utils.encryption.RC4Encryption;

import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.apache.log4j.AppenderSkeleton;
import org.junit.Test;

public class ConfigurationTest
{
	/** A bean that is handed the configuration */
	public static class AwareBean implements ConfigurationAware
	{
		/**
		 * Package-private so the test can read what setConfiguration stored.
		 */
		Configuration mConfig;

		public void setConfiguration(Configuration pConfig)
		{
			mConfig = pConfig;
		}
	}

	/**
	 * A valid opening with version 2.0, the Shop name and a log4j logger. Cases append their own
	 * elements and the closing tag, or strip the name attribute.
	 */
	private static final String HEAD = "<j2ee-app version=\"2.0\" app_name=\"Shop\"><global><logger>" +
		"<log4jlogger configfile_path=\"/log4j.properties\"/></logger></global>";

	@Test
	public void loadsTheConfigurationThroughTheLocator() throws Exception
	{
		// Collects every message logged by BasicConfiguration, so the test can look for the
		// warning about a role without privileges. The appender stays attached after this test.
		final StringBuffer vWarnings = new StringBuffer();
		Logger.getLogger(BasicConfiguration.class.getName()).addAppender(new AppenderSkeleton()
		{
			protected void append(LoggingEvent pEvent)
			{
				vWarnings.append(pEvent.getRenderedMessage()).append('\n');
			}

			public void close()
			{
			}

			public boolean requiresLayout()
			{
				return false;
			}
		});

		ApplicationContext vAC = TestConfig.load("J2SE_APP");
		BasicConfiguration vConfig = vAC.getBasicConfiguration("Shop");

		assertEquals("Shop", vConfig.getAppName());
		// Role values are BigIntegers. clerk maps to 6, while guest has no privileges, maps to
		// zero and causes a warning.
		assertEquals(java.math.BigInteger.valueOf(6), vConfig.getRoles().getRoleValueByName("clerk"));
		assertEquals(java.math.BigInteger.ZERO, vConfig.getRoles().getRoleValueByName("guest"));
		assertTrue(vWarnings.toString().contains("No privileges are defined for role [guest]"));
		assertEquals("javaconfig_lock", vConfig.getSettings().getParameterByName("DBLockTableName"));
		// Node lookups take a slash path from the root element, and getSpecificNode returns the
		// node as XML text that starts with its own tag.
		assertTrue(vConfig.existsSpecificNode("/j2ee-app/settings"));
		assertFalse(vConfig.existsSpecificNode("/j2ee-app/nothing"));
		assertTrue(vConfig.getSpecificNode("/j2ee-app/settings").startsWith("<settings>"));

		BeanFactory vBF = vAC.getBeanFactory("Shop");
		// cipher is shared, so two lookups return the same RC4Encryption, named after its bean;
		// hash yields a new instance on each call.
		RC4Encryption vCipher = (RC4Encryption) vBF.getBean("cipher", Encryption.class);
		assertEquals("cipher", vCipher.getName());
		assertSame(vCipher, vBF.getBean("cipher", Encryption.class));
		assertNotSame(vBF.getBean("hash", Hash.class), vBF.getBean("hash", Hash.class));
		// Looking up by class alone creates AwareBean, and because it is ConfigurationAware it
		// receives the very BasicConfiguration the context returned.
		assertSame(vConfig, ((AwareBean) vBF.getBean(AwareBean.class)).mConfig);
	}

	@Test
	public void beanFactoryCreatesFindsAndRemoves()
	{
		// A factory with no configuration and an empty bean list, driven directly.
		BeanFactory vBF = new BeanFactory(null, new java.util.ArrayList());
		// With true as the last argument, a second createBean under the same name returns the
		// first instance instead of building a new one.
		java.util.List vList = (java.util.List) vBF.createBean("list", "java.util.ArrayList", java.util.List.class, true);
		vList.add("kept");
		assertSame(vList, vBF.createBean("list", "java.util.ArrayList", java.util.List.class, true));
		// Beans are keyed by name and base class together: list registered under List is not found
		// under Collection.
		assertTrue(vBF.findBean("list", java.util.List.class, null));
		assertFalse(vBF.findBean("list", java.util.Collection.class, null));

		// Under the name list, the Collection key holds the string other as a separate entry;
		// removeBean then removes the List entry.
		vBF.addExistingBean("list", "other", java.util.Collection.class, true);
		assertEquals("other", vBF.getBean("list", java.util.Collection.class));
		vBF.removeBean("list", java.util.List.class);
		assertFalse(vBF.findBean("list", java.util.List.class, null));

		try
		{
			// After removal, getBean throws BeanFactoryException rather than returning null.
			vBF.getBean("list", java.util.List.class);
			fail();
		}
		catch (BeanFactoryException e)
		{
		}
		try
		{
			// A class that is not a subtype of the requested base class is refused, with a message
			// containing not of its base class.
			vBF.createBean("x", "java.lang.String", java.util.List.class, true);
			fail();
		}
		catch (BeanFactoryException e)
		{
			assertTrue(e.getMessage().contains("not of its base class"));
		}
	}

	@Test
	public void mistakesInTheConfigurationAreReported() throws Exception
	{
		// The cases are: a version whose major number is 1, no app_name, an unknown bean class, a
		// role whose unique-id is not valid, and a root element other than j2ee-app.
		String[][] vCases = {
			{ "<j2ee-app version=\"1.0\" app_name=\"Shop\"></j2ee-app>", "older major version" },
			{ HEAD.replace(" app_name=\"Shop\"", "") + "</j2ee-app>", "valid name for the application" },
			{ HEAD + "<beans><bean name=\"b\" class=\"no.such.Bean\"/></beans></j2ee-app>", "no.such.Bean" },
			{ HEAD + "<security><roles><role name=\"r\" unique-id=\"x\"/></roles></security></j2ee-app>", "Invalid role ID" },
			{ "<other/>", "root element [other]" },
		};

		for (int i = 0; i < vCases.length; i++)
		{
			try
			{
				// Each case goes to its own temporary file, and fail carries the expected
				// fragment, so a case that loads without error names itself.
				new BasicConfiguration().init(TestConfig.writeFile(vCases[i][0]));
				fail(vCases[i][1]);
			}
			catch (ConfigurationException e)
			{
				assertTrue(e.getMessage(), e.getMessage().contains(vCases[i][1]));
			}
		}

		try
		{
			// A path to a file that does not exist fails in init with a message containing does
			// not exist.
			new BasicConfiguration().init("/no/such/appmain.xml");
			fail();
		}
		catch (ConfigurationException e)
		{
			assertTrue(e.getMessage().contains("does not exist"));
		}
	}

	@Test
	public void logsThroughLogMon() throws Exception
	{
		// System.out is redirected to an autoflushing buffer so the LogMon console output can be
		// searched, and it is restored in finally even if init throws.
		PrintStream vOut = System.out;
		ByteArrayOutputStream vBuffer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(vBuffer, true));
		try
		{
			// The ${CurrentHostName} in nodeid is expected to become the local canonical host
			// name, giving lines of the form INFO [shop/host/JavaConfig] followed by the message.
			new BasicConfiguration().init(TestConfig.writeFile("<j2ee-app version=\"2.0\" app_name=\"Shop\"><global><logger>" +
				"<LogMonlogger jndi_name=\"eis/LogMon\" systemid=\"shop\" nodeid=\"${CurrentHostName}\"/></logger></global></j2ee-app>"));
		}
		finally
		{
			System.setOut(vOut);
		}

		assertTrue(vBuffer.toString(), vBuffer.toString().contains("INFO [shop/" +
			InetAddress.getLocalHost().getCanonicalHostName() + "/JavaConfig] Loading JavaConfig..."));
	}

	@Test
	public void shutdownLetsTheConfigurationLoadAfresh()
	{
		ApplicationContext vAC = TestConfig.load("J2SE_APP");
		BasicConfiguration vFirst = vAC.getBasicConfiguration("Shop");
		// After shutdown, adding the same file again with false as the last argument must build a
		// new BasicConfiguration, not return the earlier one.
		vAC.shutdown();
		vAC.addBasicConfiguration("/appmain.xml", null, false);
		assertNotSame(vFirst, vAC.getBasicConfiguration("Shop"));
	}

	@Test
	public void locatorNeedsAnApplicationTypeAndCanKeepTheContextInJNDI() throws Exception
	{
		// Without java_app_type the locator throws, and its message names getJavaAppType().
		System.clearProperty("javaconfig.java_app_type");
		try
		{
			new ApplicationContextLocator().getApplicationContext();
			fail();
		}
		catch (ApplicationContextLocatorException e)
		{
			assertTrue(e.getMessage().contains("getJavaAppType()"));
		}

		System.setProperty("javaconfig.java_app_type", "J2EE_APP");
		// With J2EE_APP and AC_JNDI, the context is bound in JNDI as JavaConfigApplicationContext,
		// so separate locators return the same object. Only storage_method is cleared afterwards;
		// java_app_type stays J2EE_APP.
		System.setProperty("javaconfig.storage_method", "AC_JNDI");
		try
		{
			ApplicationContext vAC = new ApplicationContextLocator().getApplicationContext();
			assertSame(vAC, new ApplicationContextLocator().getApplicationContext());
			assertSame(vAC, new InitialContext().lookup("JavaConfigApplicationContext"));
		}
		finally
		{
			System.clearProperty("javaconfig.storage_method");
		}
	}
}
