package net.za.pwnconsulting.javaconfig.core;

import java.util.ArrayList;
import java.util.List;

/**
 * This is a storage system for application-wide settings.  This is
 * extendable.  And internally uses a <code>List</code>.
 */

public class Settings
{
	/**
	 * Lookups are linear scans. Order is insertion order, except that a replaced parameter moves
	 * to the end.
	 */
	private List mParams = new ArrayList();

	/**
	 * Adds a Parameter.  Overwrites any previous parameters with the same key.
	 * 
	 * @param pParameter The parameter to add
	 */

	public void addParameter(Parameter pParameter)
	{
		// Since every add removes any earlier entry of that name, at most one can exist, so
		// stopping at the first match is enough.
		for (int i = 0; i < mParams.size(); i++)
		{
			if (((Parameter) mParams.get(i)).getName().equals(pParameter.getName()))
			{
				mParams.remove(i);
				break;
			}
		}

		mParams.add(pParameter);
	}

	/**
	 * Returns the parameters.
	 * 
	 * @return The parameters.
	 */

	public List getParameters()
	{
		// This is the live list; adding to it directly bypasses the one-per-name rule.
		return mParams;
	}

	/**
	 * Given a name, this method finds the parameter and returns its value.
	 * Throws a ConfigurationException if the parameter isn't found
	 *
	 * @param pName The key to search for
	 * @return The value associated with the parameter requested
	 */

	public String getParameterByName(String pName)
	{
		return getParameterObjectByName(pName).getValue();
	}

	/**
	 * Returns the object associated with the parameter key requested.
	 *
	 * @param pName The key to search for
	 * @return The parameter requested
	 * @throws ConfigurationException Throws an exception if the config was not found
	 */

	public Parameter getParameterObjectByName(String pName)
	{
		for (int i = 0; i < mParams.size(); i++)
		{
			if (((Parameter) mParams.get(i)).getName().equals(pName))
			{
				return ((Parameter) mParams.get(i));
			}
		}

		throw new ConfigurationException("Parameter [" + pName + "] was not found");
	}

	/**
	 * Silent version of <code>getParameterByName()</code>.  If the parameter
	 * is not found, an empty string is returned.
	 *
	 * @param pName The key to search for
	 * @return The parameter's value
	 */

	public String getParameterByNameSilent(String pName)
	{
		try
		{
			return getParameterByName(pName);
		}
		catch (ConfigurationException e)
		{
			// An empty string here can't be told apart from a parameter whose value is empty; use
			// existsParameterByName to tell.
			return "";
		}
	}

	/**
	 * Returns whether the parameter with the name pName exists.
	 * Internally, just calls getParameterByName() and doesn't throw
	 * an exception should it occur.
	 *
	 * @param pName The key to search for
	 * @return true if pName has an associated parameter
	 */

	public boolean existsParameterByName(String pName)
	{
		try
		{
			getParameterByName(pName);
		}
		catch (ConfigurationException e)
		{
			return false;
		}
		return true;
	}
}
