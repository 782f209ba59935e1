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
	private BeanFactory   mBeanFactory;

	public J2SELockLocator() {
		ApplicationContextLocator vApplicationContextLocator =
			        new ApplicationContextLocator();

		mBeanFactory =
			        vApplicationContextLocator.getApplicationContext().getDBLayerBeanFactory(vApplicationContextLocator.getApplicationName());
	}

	public synchronized void removeLock(String pLockName, Object pLockedObjectKey) throws LockException	{
		try
		{
			mBeanFactory.removeBean(
				"LOCK_MANAGER_" + pLockName + "_" + pLockedObjectKey,
				sLockClass==null ?
				        (sLockClass = loadClass("net.za.pwnconsulting.javaconfig.concurrent.locking.Lock")) :
			        sLockClass);

			List vLockList = (List)mBeanFactory.getBean(
				"LOCK_MANAGER_ACTIVELIST",
				sListClass==null ?
				        (sListClass = loadClass("java.util.List")) :
			        sListClass);

			for (int i=0; i<vLockList.size(); i++) {
				Pair vPair = (Pair)vLockList.get(i);

				if (vPair.getValue2().equals(pLockName + "_" + pLockedObjectKey)) {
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

	public synchronized void removeAllLocksOwnedBy(String pLockOwner, String pLockName) throws LockException	{
		try
		{
			if (mBeanFactory.findBean(
					"LOCK_MANAGER_ACTIVELIST",
					sListClass==null ?
					        (sListClass = loadClass("java.util.List")) :
				        sListClass,
					null)) {
				List vLockList = (List)mBeanFactory.getBean(
					"LOCK_MANAGER_ACTIVELIST",
					sListClass==null ?
					        (sListClass = loadClass("java.util.List")) :
				        sListClass);

				for (int i=0; i<vLockList.size(); i++) {
					Pair vPair = (Pair)vLockList.get(i);

					if (
						vPair.getValue1().equals(
							pLockOwner
						)
					) {
						if (vPair.getValue2().toString().startsWith(pLockName + "_")) {
							mBeanFactory.removeBean(
								"LOCK_MANAGER_" + vPair.getValue2(),
								sLockClass==null ?
								        (sLockClass = loadClass("net.za.pwnconsulting.javaconfig.concurrent.locking.Lock")) :
							        sLockClass);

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

	public synchronized void removeAllLocksOwnedBy(String pLockOwner) throws LockException	{
		try
		{
			if (mBeanFactory.findBean(
					"LOCK_MANAGER_ACTIVELIST",
					sListClass==null ?
					        (sListClass = loadClass("java.util.List")) :
				        sListClass,
					null)) {
				List vLockList = (List)mBeanFactory.getBean(
					"LOCK_MANAGER_ACTIVELIST",
					sListClass==null ?
					        (sListClass = loadClass("java.util.List")) :
				        sListClass);

				for (int i=0; i<vLockList.size(); i++) {
					Pair vPair = (Pair)vLockList.get(i);

					if (
						vPair.getValue1().equals(
							pLockOwner
						)
					) {
						mBeanFactory.removeBean(
							"LOCK_MANAGER_" + vPair.getValue2(),
							sLockClass==null ?
							        (sLockClass = loadClass("net.za.pwnconsulting.javaconfig.concurrent.locking.Lock")) :
						        sLockClass);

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

	public synchronized void removeAllLocks() throws LockException	{
		try
		{
			if (mBeanFactory.findBean(
					"LOCK_MANAGER_ACTIVELIST",
					sListClass==null ?
					        (sListClass = loadClass("java.util.List")) :
				        sListClass,
					null)) {
				List vLockList = (List)mBeanFactory.getBean(
					"LOCK_MANAGER_ACTIVELIST",
					sListClass==null ?
					        (sListClass = loadClass("java.util.List")) :
				        sListClass);

				for (int i=0; i<vLockList.size(); i++) {
					Pair vPair = (Pair)vLockList.get(i);

					mBeanFactory.removeBean(
						"LOCK_MANAGER_" + vPair.getValue2(),
						sLockClass==null ?
						        (sLockClass = loadClass("net.za.pwnconsulting.javaconfig.concurrent.locking.Lock")) :
					        sLockClass);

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

	public synchronized List retrieveAllLocks() throws LockException   {
		try
		{
			List vRes = new ArrayList();

			if (mBeanFactory.findBean(
					"LOCK_MANAGER_ACTIVELIST",
					sListClass==null ?
					        (sListClass = loadClass("java.util.List")) :
				        sListClass,
					null)) {
				List vLockList = (List)mBeanFactory.getBean(
					"LOCK_MANAGER_ACTIVELIST",
					sListClass==null ?
					        (sListClass = loadClass("java.util.List")) :
				        sListClass);

				for (int i=0; i<vLockList.size(); i++) {
					Pair vPair = (Pair)vLockList.get(i);

					vRes.add(
						mBeanFactory.getBean(
							"LOCK_MANAGER_" + vPair.getValue2(),
							sLockClass==null ?
							        (sLockClass = loadClass("net.za.pwnconsulting.javaconfig.concurrent.locking.Lock")) :
						        sLockClass)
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

	public synchronized void saveLock(Lock pLock) throws LockException {
		try
		{
			Lock vLock = (Lock)mBeanFactory.createBean(
				"LOCK_MANAGER_"+
			        pLock.getLockName()+"_"+
			        pLock.getLockedObjectKey(),
				(sLockClass==null ?
					        (sLockClass = loadClass("net.za.pwnconsulting.javaconfig.concurrent.locking.Lock")) :
				        sLockClass).getName(),
				sLockClass==null ?
				        (sLockClass = loadClass("net.za.pwnconsulting.javaconfig.concurrent.locking.Lock")) :
			        sLockClass,
				true);

			List vLockList = (List)mBeanFactory.createBean(
				"LOCK_MANAGER_ACTIVELIST",
				(sArrayListClass==null ?
					        (sArrayListClass = loadClass("java.util.ArrayList")) :
				        sArrayListClass).getName(),
				sListClass==null ?
				        (sListClass = loadClass("java.util.List")) :
			        sListClass,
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

	public SQLBatch saveLockTransacted(Lock pLock) throws LockException {
		throw new UnsupportedOperationException(
			"Method not applicable for J2SE"
		);
	}

	public Lock getLock(String pLockName, Object pLockedObjectKey) throws LockException	{
		try
		{
			return (Lock)mBeanFactory.getBean(
				"LOCK_MANAGER_" + pLockName + "_" + pLockedObjectKey,
				sLockClass==null ?
				        (sLockClass = loadClass("net.za.pwnconsulting.javaconfig.concurrent.locking.Lock")) :
			        sLockClass);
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

	public boolean isLockActive(String pLockName, Object pLockedObjectKey) throws LockException	{
		try
		{
			return mBeanFactory.findBean(
				"LOCK_MANAGER_" + pLockName + "_" + pLockedObjectKey,
				sLockClass==null ?
				        (sLockClass = loadClass("net.za.pwnconsulting.javaconfig.concurrent.locking.Lock")) :
			        sLockClass,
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

	static Class sLockClass;
	static Class sListClass;
	static Class sArrayListClass;
	static Class loadClass(String pClassName) {
		try
		{
			return Class.forName(pClassName);
		}
		catch (ClassNotFoundException e)
		{
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
