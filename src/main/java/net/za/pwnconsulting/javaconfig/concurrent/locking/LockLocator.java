/*
 * The contract LockLocatorFactory hands out. Locks are addressed by lock name plus locked object
 * key, and owner-based removal matches the owner stored with each lock.
 */
package net.za.pwnconsulting.javaconfig.concurrent.locking;

import java.util.List;

import net.za.pwnconsulting.dblayer.trans.SQLBatch;

/**
 * Stores, looks up and removes locks.
 **/
public interface LockLocator
{
	public void          saveLock(Lock pLock)
			throws LockException;

	/**
	 * Returns an SQLBatch instead of saving at once; J2SELockLocator does not support it.
	 */
	public SQLBatch      saveLockTransacted(Lock pLock)
			throws LockException;

	public void 		 removeLock(String pLockName, Object pLockedObjectKey)
			throws LockException;

	public Lock			 getLock(String pLockName, Object pLockedObjectKey)
			throws LockException;

	public boolean       isLockActive(String pLockName, Object pLockedObjectKey)
			throws LockException;

	public void          removeAllLocksOwnedBy(String pLockOwner, String pLockName)
			throws LockException;

	public void          removeAllLocksOwnedBy(String pLockOwner)
			throws LockException;

	public void          removeAllLocks()
			throws LockException;

	/**
	 * Returns a raw List; J2SELockLocator fills it with Lock objects.
	 */
	public List          retrieveAllLocks()
			throws LockException;
}
