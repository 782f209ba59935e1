package net.za.pwnconsulting.javaconfig.core;

import java.io.File;
import java.net.URL;
import java.util.Iterator;

import net.za.pwnconsulting.javaconfig.beans.BeanFactory;

import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.io.SAXReader;

/**
 * Reads an XML configuration document: its settings and its bean definitions.  Subclasses name
 * the root element they accept and parse the rest of the document.
 */

public abstract class AbstractConfiguration implements Configuration
{
	/** The logger of the configuration */
	protected final Logger mLogger = Logger.getLogger(getClass().getName());

	/** The LMS, when the configuration logs through LogMon */
	protected LMS mLogMonLogger;

	/** The beans of the configuration */
	protected BeanFactory mBeanFactory;

	/** The name of the root element of the document */
	protected String mDocumentName;

	// The settings of the configuration
	private Settings mSettings = new Settings();

	// The configuration document
	private Document mDocument;

	/**
	 * Sets the document name (mDocumentName)
	 */

	protected abstract void setDocumentName();

	/**
	 * Parses what is particular to the subclass, and initialises the beans.
	 *
	 * @param pDocument The configuration document
	 * @throws ConfigurationException Thrown if a problem occurs.
	 */

	protected abstract void initConfig(Document pDocument) throws ConfigurationException;

	/**
	 * Initializes the configuration
	 *
	 * @param pPath Path to the config file: a classpath resource, else a file
	 * @throws ConfigurationException Thrown if a problem occurs.
	 */

	public void init(String pPath) throws ConfigurationException
	{
		setDocumentName();

		try
		{
			URL vURL = getClass().getResource(pPath);

			if (vURL == null && !new File(pPath).isFile())
			{
				throw new ConfigurationException("The configuration file [" + pPath + "] does not exist");
			}

			mDocument = new SAXReader().read(vURL != null ? vURL : new File(pPath).toURI().toURL());
		}
		catch (ConfigurationException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			throw new ConfigurationException("The configuration file [" + pPath + "] could not be read: " +
				e.getMessage(), e);
		}

		if (!mDocument.getRootElement().getName().equals(mDocumentName))
		{
			throw new ConfigurationException("The configuration file [" + pPath + "] has the root element [" +
				mDocument.getRootElement().getName() + "], it should be [" + mDocumentName + "]");
		}

		Iterator vI = mDocument.selectNodes("/" + mDocumentName + "/settings/parameter").iterator();

		while (vI.hasNext())
		{
			Element vParameter = (Element) vI.next();

			mSettings.addParameter(new Parameter(vParameter.attributeValue("name"),
				vParameter.attributeValue("value")));
		}

		mBeanFactory = new BeanFactory(this, mDocument.selectNodes("/" + mDocumentName + "/beans/bean"));

		initConfig(mDocument);
	}

	/**
	 * Returns the xml tree of the path specified
	 *
	 * @param pQuery Query to execute against file (XPath query)
	 * @return The xml tree of the first node selected, as a string
	 * @throws ConfigurationException Thrown if no node is selected.
	 */

	public String getSpecificNode(String pQuery) throws ConfigurationException
	{
		Node vNode = mDocument.selectSingleNode(pQuery);

		if (vNode == null)
		{
			throw new ConfigurationException("The configuration has no node [" + pQuery + "]");
		}

		return vNode.asXML();
	}

	/**
	 * Returns whether the path specified exists as a node
	 *
	 * @param pQuery Query to execute against file (XPath query)
	 * @return True if the node exists and false otherwise
	 * @throws ConfigurationException Thrown if a problem occurs.
	 */

	public boolean existsSpecificNode(String pQuery) throws ConfigurationException
	{
		return mDocument.selectSingleNode(pQuery) != null;
	}

	/**
	 * Returns the configuration's beanfactory.
	 *
	 * @return The <code>BeanFactory</code>
	 */

	public BeanFactory getBeanFactory()
	{
		return mBeanFactory;
	}

	/**
	 * Returns the settings.
	 *
	 * @return The settings.
	 */

	public Settings getSettings()
	{
		return mSettings;
	}

	/**
	 * Shuts things down: releases the beans of the configuration.
	 */

	public void shutdown()
	{
		mBeanFactory = null;
	}
}
