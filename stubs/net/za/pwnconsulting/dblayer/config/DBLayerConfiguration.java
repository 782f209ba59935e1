/*
 * Stand-in for DBLayer, the maker's separate database product, which is not part of JavaConfig.
 * Reads the stand-in's own configuration file, named by /j2ee-app/dblayer/@configfile_path and
 * found the way appmain.xml is found (a classpath resource, else a file):
 *   <dblayer><pool name="main" url="jdbc:h2:mem:shop;DB_CLOSE_DELAY=-1" user="sa" password=""/></dblayer>
 */
package net.za.pwnconsulting.dblayer.config;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.za.pwnconsulting.dblayer.DBLayer;
import net.za.pwnconsulting.javaconfig.beans.BeanFactory;
import net.za.pwnconsulting.javaconfig.core.BasicConfiguration;
import net.za.pwnconsulting.javaconfig.core.ConfigurationException;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * The DBLayer configuration of an application: its pools, and a bean factory holding the DBLayer.
 */
public class DBLayerConfiguration
{
	private DBLayer mDBLayer;
	private BeanFactory mBeanFactory;

	/**
	 * Reads the DBLayer configuration file that the application's configuration names.
	 *
	 * @param pConfiguration The application's configuration
	 * @throws ConfigurationException If the file could not be read
	 */
	public DBLayerConfiguration(BasicConfiguration pConfiguration) throws ConfigurationException
	{
		try
		{
			String vPath = DocumentHelper.parseText(pConfiguration.getSpecificNode("/j2ee-app/dblayer")).
				getRootElement().attributeValue("configfile_path");
			URL vURL = getClass().getResource(vPath);
			Document vDocument = new SAXReader().read(vURL != null ? vURL : new File(vPath).toURI().toURL());
			Map vPools = new HashMap();
			Iterator vI = vDocument.selectNodes("/dblayer/pool").iterator();

			while (vI.hasNext())
			{
				Element vPool = (Element) vI.next();

				vPools.put(vPool.attributeValue("name"), new String[] { vPool.attributeValue("url"),
					vPool.attributeValue("user"), vPool.attributeValue("password") });
			}

			mDBLayer = new DBLayer(vPools);
			mBeanFactory = new BeanFactory(pConfiguration, new ArrayList());
			mBeanFactory.addExistingBean("DBLayer", mDBLayer, DBLayer.class, true);
		}
		catch (Exception e)
		{
			throw new ConfigurationException("Could not read the DBLayer configuration: " + e.getMessage(), e);
		}
	}

	/**
	 * Returns the bean factory holding the DBLayer
	 *
	 * @return The bean factory
	 */
	public BeanFactory getBeanFactory()
	{
		return mBeanFactory;
	}

	/**
	 * Closes what the DBLayer opened.
	 */
	public void shutdown()
	{
		mDBLayer.shutdown();
	}
}
