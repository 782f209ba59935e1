package net.za.pwnconsulting.javaconfig.core;

import net.za.pwnconsulting.javaconfig.beans.BeanFactory;

/**
 * This is the interface that the <code>Configuration</code> class adheres to.
 * The idea are ...<ol><li><code>Configuration</code>'s are handled by the
 * library refraining from altering them, as these maybe <i>any</i> class.
 * <li><code>Configuration</code>'s of the usual type should be able to access
 * the settings on their own.</ol>
 */

public interface Configuration
{
	/**
	 * Initializes the configuration
	 * 
	 * @param pPath Path to the config file
	 * @throws ConfigurationException Thrown if a problem occurs.
	 */

	void init(String pPath) throws ConfigurationException;

	/**
	 * Returns the xml tree of the path specified
	 * 
	 * @param pQuery Query to execute against file (XPath query)
	 * @return The xml tree as a string
	 * @throws ConfigurationException Thrown if a problem occurs.
	 */

	String getSpecificNode(String pQuery) throws ConfigurationException;

	/**
	 * Returns whether the path specified exists as a node
	 * 
	 * @param pQuery Query to execute against file (XPath query)
	 * @return True if the node exists and false otherwise
	 * @throws ConfigurationException Thrown if a problem occurs.
	 */

	boolean existsSpecificNode(String pQuery) throws ConfigurationException;

	/**
	 * Returns the configuration's beanfactory.
	 * 
	 * @return The <code>BeanFactory</code>
	 */

	BeanFactory getBeanFactory();

	/**
	 * Returns the settings.
	 * 
	 * @return The settings.
	 */

	Settings getSettings();

	/**
	 * Shuts things down.
	 */

	void shutdown();
}
