package net.za.pwnconsulting.javaconfig;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import net.za.pwnconsulting.javaconfig.support.ApplicationContext;
import net.za.pwnconsulting.javaconfig.support.ApplicationContextLocator;

/**
 * Loads the tests' appmain.xml (application "Shop") as an application does.
 */
public class TestConfig
{
	/**
	 * Sets the locator's system properties and loads /appmain.xml with its DBLayer.
	 *
	 * @param pAppType J2SE_APP or J2EE_APP
	 * @return The application context
	 */
	public static ApplicationContext load(String pAppType)
	{
		// The properties are set before the locator is built, because it reads them. Each call
		// overwrites them, so the last app type loaded holds for the rest of the JVM.
		System.setProperty("javaconfig.java_app_type", pAppType);
		System.setProperty("javaconfig.application_name", "Shop");
		ApplicationContext vAC = new ApplicationContextLocator().getApplicationContext();
		vAC.addBasicConfiguration("/appmain.xml", null, true);
		return vAC;
	}

	/**
	 * Writes a text to a temporary file.
	 *
	 * @param pText The text
	 * @return The path of the file
	 */
	public static String writeFile(String pText) throws IOException
	{
		File vFile = File.createTempFile("javaconfig", ".xml");
		// The file is removed only when the JVM exits, so each call leaves one more file until
		// then.
		vFile.deleteOnExit();
		FileWriter vWriter = new FileWriter(vFile);
		vWriter.write(pText);
		vWriter.close();
		return vFile.getPath();
	}
}
