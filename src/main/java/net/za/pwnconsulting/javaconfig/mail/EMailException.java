/*
 * Unchecked exception for mail failures with an optional root cause; SMTPMail wraps JavaMail
 * messaging errors in it.
 */
package net.za.pwnconsulting.javaconfig.mail;

import net.za.pwnconsulting.javaconfig.exceptions.RuntimeNestedException;

public class EMailException extends RuntimeNestedException 
{
	public EMailException(String pMessage)
	{
		super(pMessage);
	}

	public EMailException(String pMessage, Throwable pRootCause)
	{
		super(pMessage, pRootCause);
	}
}
