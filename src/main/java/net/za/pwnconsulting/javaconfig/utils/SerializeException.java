package net.za.pwnconsulting.javaconfig.utils;

import net.za.pwnconsulting.javaconfig.exceptions.RuntimeNestedException;

/**
 * This exception is thrown when a HashMap could not be serialized/de-serialized to/from a
 * byte array/string.
 *
 */
public class SerializeException extends RuntimeNestedException
{
	public SerializeException(String pMessage)
	{
		super(pMessage);
	}

	/**
	 * Keeps the underlying failure as the root cause next to the message.
	 */
	public SerializeException(String pMessage, Throwable pRootCause)
	{
		super(pMessage, pRootCause);
	}
}
