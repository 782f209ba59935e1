/*
 * Keeps locks in the application's bean factory as two kinds of entries: one Lock bean per lock,
 * named "LOCK_MANAGER_" + lock name + "_" + object key, and a shared list bean
 * "LOCK_MANAGER_ACTIVELIST" of Pair(owner, "name_key") entries that indexes them. saveLock writes
 * both. The removal methods delete a lock's bean and its list entry together. getLock and
 * isLockActive read only the per-lock bean. Every bean factory failure is rewrapped as a
 * LockException.
 */
package net.za.pwnconsulting.javaconfig.concurrent.locking;

import java.util.ArrayList;
import java.util.List;

import net.za.pwnconsulting.dblayer.trans.SQLBatch;
import net.za.pwnconsulting.javaconfig.beans.BeanFactory;
import net.za.pwnconsulting.javaconfig.beans.BeanFactoryException;
import net.za.pwnconsulting.javaconfig.core.ConfigurationException;
import net.za.pwnconsulting.javaconfig.support.ApplicationContextLocator;
import net.za.pwnconsulting.javaconfig.support.ApplicationContextLocatorException;
import net.za.pwnconsulting.javaconfig.utils.Pair;

public class J2SELockLocator implements LockLocator
{
	/**
	 * Resolved once in the constructor and shared by every method; the locks live in this factory,
	 * not in this object.
	 */
	private BeanFactory   mBeanFactory;

	/**
	 * Finds the application context for the current application name and takes its DB-layer bean
	 * factory from it.
	 */
	public J2SELockLocator() {
		ApplicationContextLocator vApplicationContextLocator =
			        new ApplicationContextLocator();

		mBeanFactory =
			        vApplicationContextLocator.getApplicationContext().getDBLayerBeanFactory(vApplicationContextLocator.getApplicationName());
	}

	/**
	 * Deletes the Lock bean and every list entry for the same name and key. For name "ORDER" and
	 * key 42, the bean removed is "LOCK_MANAGER_ORDER_42" and the entries removed have value2
	 * "ORDER_42".
	 */
	public synchronized void removeLock(String pLockName, Object pLockedObjectKey) throws LockException	{
		try
		{
			mBeanFactory.removeBean(
				"LOCK_MANAGER_" + pLockName + "_" + pLockedObjectKey,
				Lock.class);

			// The list is changed in place and never stored back, so the change only takes effect
			// if getBean returns the stored list itself.
			List vLockList = (List)mBeanFactory.getBean(
				"LOCK_MANAGER_ACTIVELIST",
				List.class);

			for (int i=0; i<vLockList.size(); i++) {
				Pair vPair = (Pair)vLockList.get(i);

				if (vPair.getValue2().equals(pLockName + "_" + pLockedObjectKey)) {
					// Stepping i back after a removal re-checks the slot the next element shifted
					// into. With [A, B] and A removed, i goes to -1 and then 0, so B is still
					// checked.
					vLockList.remove(i--);
				}
			}
			return;
		}
		catch (ConfigurationException e)
		{
			// Each factory failure becomes a LockException that keeps the original as its cause;
			// every method below follows the same pattern.
			throw new LockException("Could not locate bean factory: "+e.getMessage(), e);
		}
		catch (ApplicationContextLocatorException e)
		{
			throw new LockException("Could not locate bean factory: "+e.getMessage(), e);
		}
		catch (BeanFactoryException e)
		{
			throw new LockException("Could not locate bean in the bean factory: "+e.getMessage(), e);
		}
	}

	/**
	 * Removes only locks held by pLockOwner whose list key starts with pLockName plus an
	 * underscore. Does nothing when the active list bean does not exist yet.
	 */
	public synchronized void removeAllLocksOwnedBy(String pLockOwner, String pLockName) throws LockException	{
		try
		{
			if (mBeanFactory.findBean(
					"LOCK_MANAGER_ACTIVELIST",
					List.class,
					null)) {
				List vLockList = (List)mBeanFactory.getBean(
					"LOCK_MANAGER_ACTIVELIST",
					List.class);

				for (int i=0; i<vLockList.size(); i++) {
					Pair vPair = (Pair)vLockList.get(i);

					if (
						vPair.getValue1().equals(
							pLockOwner
						)
					) {
						// The list stores name and key joined together, so the lock name is
						// matched as a prefix up to the separator.
						if (vPair.getValue2().toString().startsWith(pLockName + "_")) {
							// value2 already holds "name_key", so adding the prefix rebuilds the
							// Lock bean's name.
							mBeanFactory.removeBean(
								"LOCK_MANAGER_" + vPair.getValue2(),
								Lock.class);

							vLockList.remove(i--);
						}
					}
				}
			}

			return;
		}
		catch (ConfigurationException e)
		{
			throw new LockException("Could not locate bean factory: "+e.getMessage(), e);
		}
		catch (ApplicationContextLocatorException e)
		{
			throw new LockException("Could not locate bean factory: "+e.getMessage(), e);
		}
		catch (BeanFactoryException e)
		{
			throw new LockException("Could not remove bean in the bean factory: "+e.getMessage(), e);
		}
	}

	/**
	 * Works like the two-argument form, but removes every lock of that owner whatever its name.
	 */
	public synchronized void removeAllLocksOwnedBy(String pLockOwner) throws LockException	{
		try
		{
			if (mBeanFactory.findBean(
					"LOCK_MANAGER_ACTIVELIST",
					List.class,
					null)) {
				List vLockList = (List)mBeanFactory.getBean(
					"LOCK_MANAGER_ACTIVELIST",
					List.class);

				for (int i=0; i<vLockList.size(); i++) {
					Pair vPair = (Pair)vLockList.get(i);

					if (
						vPair.getValue1().equals(
							pLockOwner
						)
					) {
						mBeanFactory.removeBean(
							"LOCK_MANAGER_" + vPair.getValue2(),
							Lock.class);

						vLockList.remove(i--);
					}
				}
			}

			return;
		}
		catch (ConfigurationException e)
		{
			throw new LockException("Could not locate bean factory: "+e.getMessage(), e);
		}
		catch (ApplicationContextLocatorException e)
		{
			throw new LockException("Could not locate bean factory: "+e.getMessage(), e);
		}
		catch (BeanFactoryException e)
		{
			throw new LockException("Could not locate bean in the bean factory: "+e.getMessage(), e);
		}
	}

	/**
	 * Empties the active list and deletes the Lock bean behind each entry.
	 */
	public synchronized void removeAllLocks() throws LockException	{
		try
		{
			if (mBeanFactory.findBean(
					"LOCK_MANAGER_ACTIVELIST",
					List.class,
					null)) {
				List vLockList = (List)mBeanFactory.getBean(
					"LOCK_MANAGER_ACTIVELIST",
					List.class);

				// Each pass removes index 0 and steps back, so i stays at 0 until the list is
				// empty.
				for (int i=0; i<vLockList.size(); i++) {
					Pair vPair = (Pair)vLockList.get(i);

					mBeanFactory.removeBean(
						"LOCK_MANAGER_" + vPair.getValue2(),
						Lock.class);

					vLockList.remove(i--);
				}
			}

			return;
		}
		catch (ConfigurationException e)
		{
			throw new LockException("Could not locate bean factory: "+e.getMessage(), e);
		}
		catch (ApplicationContextLocatorException e)
		{
			throw new LockException("Could not locate bean factory: "+e.getMessage(), e);
		}
		catch (BeanFactoryException e)
		{
			throw new LockException("Could not locate bean in the bean factory: "+e.getMessage(), e);
		}
	}

	/**
	 * Returns a new list of the Lock beans named by the active list, in list order. The result is
	 * empty when no list bean exists.
	 */
	public synchronized List retrieveAllLocks() throws LockException   {
		try
		{
			List vRes = new ArrayList();

			if (mBeanFactory.findBean(
					"LOCK_MANAGER_ACTIVELIST",
					List.class,
					null)) {
				List vLockList = (List)mBeanFactory.getBean(
					"LOCK_MANAGER_ACTIVELIST",
					List.class);

				for (int i=0; i<vLockList.size(); i++) {
					Pair vPair = (Pair)vLockList.get(i);

					vRes.add(
						mBeanFactory.getBean(
							"LOCK_MANAGER_" + vPair.getValue2(),
							Lock.class)
					);
				}
			}

			return vRes;
		}
		catch (ConfigurationException e)
		{
			throw new LockException("Could not locate bean factory: "+e.getMessage(), e);
		}
		catch (ApplicationContextLocatorException e)
		{
			throw new LockException("Could not locate bean factory: "+e.getMessage(), e);
		}
		catch (BeanFactoryException e)
		{
			throw new LockException("Could not locate bean in the bean factory: "+e.getMessage(), e);
		}
	}

	/**
	 * Copies the caller's lock fields into the Lock bean for its name and key, then registers
	 * owner and key in the active list. Saving the same name and key again overwrites the bean's
	 * fields and replaces the earlier pair, so the list records the latest owner.
	 */
	public synchronized void saveLock(Lock pLock) throws LockException {
		try
		{
			Lock vLock = (Lock)mBeanFactory.createBean(
				"LOCK_MANAGER_"+
			        pLock.getLockName()+"_"+
			        pLock.getLockedObjectKey(),
				Lock.class.getName(),
				Lock.class,
				true);

			List vLockList = (List)mBeanFactory.createBean(
				"LOCK_MANAGER_ACTIVELIST",
				ArrayList.class.getName(),
				List.class,
				true);

			vLock.setLockGranularity(
				pLock.getLockGranularity()
			);

			vLock.setLockOwner(
				pLock.getLockOwner()
			);

			vLock.setLockName(
				pLock.getLockName()
			);

			vLock.setLockType(
				pLock.getLockType()
			);

			vLock.setLockedObjectKey(
				pLock.getLockedObjectKey()
			);

			// Drops any older pair for this name and key before appending, so a re-saved lock is
			// not listed twice.
			for (int i=0; i<vLockList.size(); i++) {
				Pair vPair = (Pair)vLockList.get(i);

				if (vPair.getValue2().equals(pLock.getLockName() + "_" + pLock.getLockedObjectKey())) {
					vLockList.remove(i--);
				}
			}

			vLockList.add(
				new Pair(
					pLock.getLockOwner(),
					pLock.getLockName()
					+ "_" +
					pLock.getLockedObjectKey()
				)
			);
			return;
		}
		catch (ConfigurationException e)
		{
			throw new LockException("Could not locate bean factory: "+e.getMessage(), e);
		}
		catch (ApplicationContextLocatorException e)
		{
			throw new LockException("Could not locate bean factory: "+e.getMessage(), e);
		}
		catch (BeanFactoryException e)
		{
			throw new LockException("Could not save bean in the bean factory: "+e.getMessage(), e);
		}
	}

	/**
	 * There is no transacted save here; this throws UnsupportedOperationException, not
	 * LockException.
	 */
	public SQLBatch saveLockTransacted(Lock pLock) throws LockException {
		throw new UnsupportedOperationException(
			"Method not applicable for J2SE"
		);
	}

	/**
	 * Reads the Lock bean under the same naming scheme saveLock uses; the active list is not
	 * consulted.
	 */
	public Lock getLock(String pLockName, Object pLockedObjectKey) throws LockException	{
		try
		{
			return (Lock)mBeanFactory.getBean(
				"LOCK_MANAGER_" + pLockName + "_" + pLockedObjectKey,
				Lock.class);
		}
		catch (ConfigurationException e)
		{
			throw new LockException("Could not locate bean factory: "+e.getMessage(), e);
		}
		catch (ApplicationContextLocatorException e)
		{
			throw new LockException("Could not locate bean factory: "+e.getMessage(), e);
		}
		catch (BeanFactoryException e)
		{
			throw new LockException("Could not locate bean in the bean factory: "+e.getMessage(), e);
		}
	}

	/**
	 * A lock counts as active when its per-lock bean exists in the factory; the active list is not
	 * checked.
	 */
	public boolean isLockActive(String pLockName, Object pLockedObjectKey) throws LockException	{
		try
		{
			return mBeanFactory.findBean(
				"LOCK_MANAGER_" + pLockName + "_" + pLockedObjectKey,
				Lock.class,
				null);
		}
		catch (ConfigurationException e)
		{
			throw new LockException("Could not locate bean factory: "+e.getMessage(), e);
		}
		catch (ApplicationContextLocatorException e)
		{
			throw new LockException("Could not locate bean factory: "+e.getMessage(), e);
		}
		catch (BeanFactoryException e)
		{
			throw new LockException("Could not locate bean in the bean factory: "+e.getMessage(), e);
		}
	}
}
