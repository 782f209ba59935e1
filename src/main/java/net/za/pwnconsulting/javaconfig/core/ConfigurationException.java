package net.za.pwnconsulting.javaconfig.core;

import net.za.pwnconsulting.javaconfig.exceptions.RuntimeNestedException;

/**
 * A <code>RuntimeNestedException</code> specific example.  Use constructor as
 * normal.
 */

public class ConfigurationException extends RuntimeNestedException
{
	/**
	 * Constructor that passes everything to the RuntimeNestedException
	 * constructor.  The <code>pRootCause</code> will be placed within the
	 * generated stack trace.
	 * 
	 * @param pMessage A message describing what went wrong
	 * @param pRootCause The underlying exception
	 */

	public ConfigurationException(String pMessage, Throwable pRootCause)
	{
		// The cause is kept, so the wrapping in BasicConfiguration still shows the original
		// failure.
		super(pMessage, pRootCause);
	}

	/**
	 * Constructor that passes everything to the RuntimeNestedException
	 * constructor.
	 * 
	 * @param pMessage A message describing what went wrong
	 */

	public ConfigurationException(String pMessage)
	{
		super(pMessage);
	}
}
