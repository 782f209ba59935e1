package net.za.pwnconsulting.javaconfig.core;

/**
 * A named setting of the application, as the <code>Settings</code> store it.
 */

public class Parameter
{
	private String mName;
	private String mValue;

	/**
	 * Constructor
	 *
	 * @param pName The name of the parameter
	 * @param pValue The value of the parameter
	 */

	public Parameter(String pName, String pValue)
	{
		mName = pName;
		mValue = pValue;
	}

	/**
	 * Returns the name
	 *
	 * @return The name
	 */

	public String getName()
	{
		return mName;
	}

	/**
	 * Returns the value
	 *
	 * @return The value
	 */

	public String getValue()
	{
		return mValue;
	}
}
