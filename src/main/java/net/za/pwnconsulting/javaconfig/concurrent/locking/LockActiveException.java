/*
 * A LockException subtype with no added state, so callers can catch this case apart from other
 * lock failures.
 */
package net.za.pwnconsulting.javaconfig.concurrent.locking;

public class LockActiveException extends LockException
{
	public LockActiveException(String pMessage) {
		super(pMessage);
	}

	public LockActiveException(String pMessage, Throwable pRootCause) {
		super(pMessage, pRootCause);
	}
}
