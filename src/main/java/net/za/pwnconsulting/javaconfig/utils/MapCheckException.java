package net.za.pwnconsulting.javaconfig.utils;

import net.za.pwnconsulting.javaconfig.exceptions.RuntimeNestedException;

/**
 * This exception is thrown when a map could not be validated vs a checklist.
 * This can typically happen when checking the map the user supplied from
 * the GUI is complete.
 *
 */
public class MapCheckException extends RuntimeNestedException
{
	public MapCheckException(String pMessage)
	{
		super(pMessage);
	}

	/**
	 * Keeps the root cause alongside the message so the original failure stays reachable.
	 */
	public MapCheckException(String pMessage, Throwable pRootCause)
	{
		super(pMessage, pRootCause);
	}
}
