/*
 * Failure type for lock operations, with an optional root cause; J2SELockLocator wraps bean
 * factory errors in it.
 */
package net.za.pwnconsulting.javaconfig.concurrent.locking;

import net.za.pwnconsulting.javaconfig.exceptions.RuntimeNestedException;

public class LockException extends RuntimeNestedException
{
	public LockException(String pMessage) {
		super(pMessage);
	}

	public LockException(String pMessage, Throwable pRootCause) {
		super(pMessage, pRootCause);
	}
}
