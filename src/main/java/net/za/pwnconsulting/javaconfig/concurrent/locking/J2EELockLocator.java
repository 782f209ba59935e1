/*
 * Keeps named locks as rows in a database table and reads, adds and deletes them with
 * parameterised SQL sent through the application context's DBLayer. The table, column and pool
 * names are read once, when the class loads, into static fields that every instance shares. Each
 * method builds its own SQL from those names, submits or queries it, and logs the time it took.
 * saveLockTransacted builds a delete-then-insert batch without running it, and saveLock runs that
 * batch. getLock and retrieveAllLocks turn rows back into Lock objects, while isLockActive only
 * counts the matching rows.
 */
package net.za.pwnconsulting.javaconfig.concurrent.locking;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.za.pwnconsulting.dblayer.DBLayer;
import net.za.pwnconsulting.dblayer.locking.XLayerProperties;
import net.za.pwnconsulting.dblayer.trans.SQLBatch;
import net.za.pwnconsulting.dblayer.trans.SQLStatement;
import net.za.pwnconsulting.javaconfig.core.BasicLogger;
import net.za.pwnconsulting.javaconfig.core.ConfigurationException;
import net.za.pwnconsulting.javaconfig.core.LMS;
import net.za.pwnconsulting.javaconfig.j2ee.jndi.JNDIException;
import net.za.pwnconsulting.javaconfig.support.ApplicationContext;
import net.za.pwnconsulting.javaconfig.support.ApplicationContextLocator;
import net.za.pwnconsulting.javaconfig.support.ApplicationContextLocatorException;
import net.za.pwnconsulting.javaconfig.utils.MapUtils;

import org.apache.log4j.Logger;

/**
 * <P>Stores locks in a database table whose table, field and pool names
 * are read from the application settings.</P>
 * <P>In each case a name / object key combination is unique. In other
 * words, "key 1 for component 1" is not the same as "key 2 for component 1" or "key 1 for component 2".</P>
 */
public class J2EELockLocator implements LockLocator {
	
	public static final String APP_CTX_WEBMVC_PATH = "WebMVC";
	/**
	 * These constants are the setting keys that the static block reads; each setting's value names
	 * a table, a column or a pool.
	 */
	public static final String DB_NAME_TABLE = "DBLockTableName";
	public static final String DB_NAME_NAME_FIELD = "DBLockNameFieldName";
	public static final String DB_NAME_OBJECT_KEY_FIELD = "DBLockObjectKeyFieldName";
	public static final String DB_NAME_OWNER_FIELD = "DBLockOwnerFieldName";
	public static final String DB_NAME_LOCK_TYPE_FIELD = "DBLockTypeFieldName";
	public static final String DB_NAME_POOL = "DBLockPool";

	/**
	 * Set only by the static block. The table and column values are pasted straight into SQL text
	 * rather than bound as parameters, so each must be a usable SQL identifier.
	 */
	private static String mTableName;
	private static String mNameFieldName;
	private static String mObjectKeyFieldName;
	private static String mOwnerFieldName;
	private static String mLockTypeFieldName;
	private static String mAppName;
	private static String mDBPool;
	private static ApplicationContext mAC;
	
	protected final Logger mLogger;

	static {
		// Runs once when the class loads. If the locator or a settings lookup throws here, the
		// class fails to initialise and no instance can be created.
		mAC = new ApplicationContextLocator().getApplicationContext();
		mAppName = new ApplicationContextLocator().getApplicationName();
		mTableName = mAC.getBasicConfiguration(mAppName).getSettings().getParameterByName(DB_NAME_TABLE);
		mNameFieldName = mAC.getBasicConfiguration(mAppName).getSettings().getParameterByName(DB_NAME_NAME_FIELD);
		mObjectKeyFieldName = mAC.getBasicConfiguration(mAppName).getSettings().getParameterByName(DB_NAME_OBJECT_KEY_FIELD);
		mOwnerFieldName = mAC.getBasicConfiguration(mAppName).getSettings().getParameterByName(DB_NAME_OWNER_FIELD);
		mLockTypeFieldName = mAC.getBasicConfiguration(mAppName).getSettings().getParameterByName(DB_NAME_LOCK_TYPE_FIELD);
		mDBPool = mAC.getBasicConfiguration(mAppName).getSettings().getParameterByName(DB_NAME_POOL);
	}

	public J2EELockLocator() {
		super();

		// The logger is named after the runtime class, so a subclass logs under its own name.
		mLogger		 = Logger.getLogger(getClass().getName());
	}


	// see interface for javadoc
    public void removeLock(String pLockName, Object pLockedObjectKey) throws LockException {
		// vStart is used only for the elapsed time in the last log line. That time is divided by
		// 1000 as a long, so a 999 ms call logs 0 seconds.
		long vStart = System.currentTimeMillis();

        BasicLogger.getBasicLogger().debug(mLogger, LMS.OWNER_JAVACONFIG, "Trying to remove lock [" + pLockName + "], lock object key [" + pLockedObjectKey + "]....");

		DBLayer vDBLayer = mAC.getDBLayer(mAppName);
		SQLBatch vSQLBatch = new SQLBatch(true, mDBPool);
		// Matches on name and key together, so other keys under the same name are kept. The key is
		// compared by its toString() value, and a null key throws a NullPointerException here.
		vSQLBatch.addSQLStatement(new SQLStatement(
				"delete from "   + mTableName
			  + " where "        + mNameFieldName      + " = ? and "
								 + mObjectKeyFieldName + " = ?",
				new Object[] {
					pLockName,
					pLockedObjectKey.toString()
				},
				false
		));

		// Remove the lock
		vDBLayer.submitTransaction(vSQLBatch);

        BasicLogger.getBasicLogger().debug(mLogger, LMS.OWNER_JAVACONFIG, "Removed lock [" + pLockName + "], lock object key [" + pLockedObjectKey + "] in [" + ((System.currentTimeMillis() - vStart) / 1000) + "] seconds");
    }


	// see interface for javadoc
    public void removeAllLocksOwnedBy(String pLockOwner, String pLockName) throws LockException {
		long vStart = System.currentTimeMillis();

        BasicLogger.getBasicLogger().debug(mLogger, LMS.OWNER_JAVACONFIG, "Trying to remove all locks [" + pLockName + "], lock owner [" + pLockOwner + "]....");

		DBLayer vDBLayer = mAC.getDBLayer(mAppName);
		SQLBatch vSQLBatch = new SQLBatch(true, mDBPool);
		// Deletes only this owner's rows that have the given name. The same owner's locks under
		// other names stay in place.
		vSQLBatch.addSQLStatement(new SQLStatement(
				"delete from "		 + mTableName
			  + " where "		 + mNameFieldName 	   + " = ? and "
								 + mOwnerFieldName + " = ?",
				new Object[] {
					pLockName,
					pLockOwner
				},
				false
		));

		// Remove all locks
		vDBLayer.submitTransaction(vSQLBatch);

        BasicLogger.getBasicLogger().debug(mLogger, LMS.OWNER_JAVACONFIG, "Removed all locks [" + pLockName + "], lock owner [" + pLockOwner + "] in [" + ((System.currentTimeMillis() - vStart) / 1000) + "] seconds");
    }

	// see interface for javadoc
    public void removeAllLocksOwnedBy(String pLockOwner) throws LockException {
		long vStart = System.currentTimeMillis();

        BasicLogger.getBasicLogger().debug(mLogger, LMS.OWNER_JAVACONFIG, "Trying to remove all locks owned by [" + pLockOwner + "]....");

		DBLayer vDBLayer = mAC.getDBLayer(mAppName);
		SQLBatch vSQLBatch = new SQLBatch(true, mDBPool);
		// Deletes every row for this owner, whatever the lock name.
		vSQLBatch.addSQLStatement(new SQLStatement(
				"delete from "   + mTableName
			  + " where "        + mOwnerFieldName + " = ?",
				new Object[] {
					pLockOwner
				},
				false
		));

		// Remove all locks
		vDBLayer.submitTransaction(vSQLBatch);

        BasicLogger.getBasicLogger().debug(mLogger, LMS.OWNER_JAVACONFIG, "Removed all locks owned by [" + pLockOwner + "] in [" + ((System.currentTimeMillis() - vStart) / 1000) + "] seconds");
    }


	// see interface for javadoc
    public void removeAllLocks() throws LockException {
		long vStart = System.currentTimeMillis();

		BasicLogger.getBasicLogger().debug(mLogger, LMS.OWNER_JAVACONFIG, "Trying to remove all locks ....");

		DBLayer vDBLayer = mAC.getDBLayer(mAppName);
		SQLBatch vSQLBatch = new SQLBatch(true, mDBPool);
		// The statement has no placeholders, so the parameter array is empty, and it clears the
		// whole table.
		vSQLBatch.addSQLStatement(new SQLStatement(
				"delete from " + mTableName,
				new Object[] {
				},
				false
		));

		// Remove all locks
		vDBLayer.submitTransaction(vSQLBatch);

		BasicLogger.getBasicLogger().debug(mLogger, LMS.OWNER_JAVACONFIG, "Removed all locks in [" + ((System.currentTimeMillis() - vStart) / 1000) + "] seconds");
    }



	// see interface for javadoc
    public List retrieveAllLocks() throws LockException {
		long vStart = System.currentTimeMillis();

		BasicLogger.getBasicLogger().debug(mLogger, LMS.OWNER_JAVACONFIG, "Trying to get all locks ....");

		List vResult = new ArrayList();
		DBLayer vDBLayer = mAC.getDBLayer(mAppName);
		// Unfiltered query. An empty table yields an empty list rather than an exception.
		List vRes = vDBLayer.queryDatabase(
			"select * from " + mTableName,
				new Object[] {
				}, mDBPool
		);

		Map vRow = null;
		String vLockName = null;
		String vLockObjectKey = null;
		String vLockOwner = null;
		int vLockType = -1;

		for (int i = 0; i < vRes.size(); i++) {
			vRow = (Map)vRes.get(i);
			vLockName = MapUtils.getMapValueAsString(vRow, mNameFieldName, true);
			vLockObjectKey = MapUtils.getMapValueAsString(vRow, mObjectKeyFieldName, true);
			vLockOwner = MapUtils.getMapValueAsString(vRow, mOwnerFieldName, true);
			vLockType = MapUtils.getMapValueAsInteger(vRow, mLockTypeFieldName);
			// No column is read for the fourth constructor argument, so -1 is passed. The key
			// comes back as the stored string, not as the object originally saved.
			vResult.add(new Lock(vLockOwner, vLockName, vLockType, -1, vLockObjectKey));
		}

		BasicLogger.getBasicLogger().debug(mLogger, LMS.OWNER_JAVACONFIG, "Retrieved all locks in [" + ((System.currentTimeMillis() - vStart) / 1000) + "] seconds");

		return vResult;
    }


	// see interface for javadoc
	public void saveLock(Lock pLock) throws LockException {

		long vStart = System.currentTimeMillis();
		DBLayer vDBLayer = mAC.getDBLayer(mAppName);
		// Saving goes through saveLockTransacted, so a lock saved alone and a lock saved inside a
		// caller's transaction both use the same delete-then-insert batch.
		vDBLayer.submitTransaction(saveLockTransacted(pLock));

		BasicLogger.getBasicLogger().debug(mLogger, LMS.OWNER_JAVACONFIG, "Saved lock [" + pLock.getLockName() + "], lock owner [" + pLock.getLockOwner() + "] in [" + ((System.currentTimeMillis() - vStart) / 1000) + "] seconds");
	}


	// see interface for javadoc
	public SQLBatch saveLockTransacted(Lock pLock) throws LockException {

		long vStart = System.currentTimeMillis();
		BasicLogger.getBasicLogger().debug(mLogger, LMS.OWNER_JAVACONFIG, "Trying to save lock [" + pLock.getLockName() + "], lock owner [" + pLock.getLockOwner() + "]....");

		mAC.getDBLayer(mAppName);
		// The batch holds a delete and then an insert, in that order. Deleting any row with the
		// same name and key first means that saving ("orders", 42) twice replaces the owner and
		// type instead of leaving two rows, which getLock would reject.
		SQLBatch vSQLBatch = new SQLBatch(true, mDBPool, new XLayerProperties(true, 8));

		// Prevent duplicates
		vSQLBatch.addSQLStatement(new SQLStatement(
				  "delete from " + mTableName
				+ " where "      + mNameFieldName      + " = ? and "
								 + mObjectKeyFieldName + " = ?",
			new Object[] {
				pLock.getLockName(),
				pLock.getLockedObjectKey().toString()
			},
			false
		));

		// Now try to insert
		vSQLBatch.addSQLStatement(new SQLStatement(
				  "insert into " + mTableName + " ("
				+ mNameFieldName   + ","
				+ mObjectKeyFieldName	   + ","
				+ mOwnerFieldName  + ","
				+ mLockTypeFieldName + ") values (?,?,?,?)",
			new Object[] {
				pLock.getLockName(),
				pLock.getLockedObjectKey().toString(),
				pLock.getLockOwner(),
				new Integer(pLock.getLockType())
			},
			false
		));

		BasicLogger.getBasicLogger().debug(mLogger, LMS.OWNER_JAVACONFIG, "Returned batch for saving of lock [" + pLock.getLockName() + "], lock owner [" + pLock.getLockOwner() + "] in [" + ((System.currentTimeMillis() - vStart) / 1000) + "] seconds");

		// Nothing is written until the caller submits this batch through a DBLayer.
		return vSQLBatch;
	}


	// see interface for javadoc
	public Lock getLock(String pLockName, Object pLockedObjectKey) throws LockException {
		long vStart = System.currentTimeMillis();

		BasicLogger.getBasicLogger().debug(mLogger, LMS.OWNER_JAVACONFIG, "Trying to get lock [" + pLockName + "], lock object key [" + pLockedObjectKey + "]....");

		DBLayer vDBLayer = mAC.getDBLayer(mAppName);
		// Same name-and-key match as removeLock, with the key again compared as its toString()
		// value.
		List vRes = vDBLayer.queryDatabase(
			"select * from " + mTableName + " where "
							 + mNameFieldName      + " = ? and "
							 + mObjectKeyFieldName + " = ?",
				new Object[] {
							pLockName,
							pLockedObjectKey.toString()
				}, mDBPool
		);

		// Exactly one row returns a Lock. Zero rows and more than one row each throw a
		// LockException, with different messages.
		if (vRes.size() > 0) {
			if (vRes.size() > 1) {
				throw new LockException("The lock [" + pLockName + "] for lock object key [" + pLockedObjectKey + "] was found multiple times in the system. "
					+ "The current version of JavaConfig does not support this. This is a bug");
			}
			else {
				Map vRow = (Map)vRes.get(0);

				String vLockName = MapUtils.getMapValueAsString(vRow, mNameFieldName, true);
				String vLockObjectKey = MapUtils.getMapValueAsString(vRow, mObjectKeyFieldName, true);
				String vLockOwner = MapUtils.getMapValueAsString(vRow, mOwnerFieldName, true);
				int vLockType = MapUtils.getMapValueAsInteger(vRow, mLockTypeFieldName);

                BasicLogger.getBasicLogger().debug(mLogger, LMS.OWNER_JAVACONFIG, "Retrieved lock [" + pLockName + "], lock object key [" + pLockedObjectKey + "] in [" + ((System.currentTimeMillis() - vStart) / 1000) + "] seconds");

				// As in retrieveAllLocks, -1 fills the fourth argument and the key is the string
				// read from the row.
				return new Lock(vLockOwner, vLockName, vLockType,
								-1, vLockObjectKey);
			}
		}
		else {
			throw new LockException("The lock [" + pLockName + "] for lock object key [" + pLockedObjectKey + "] does not exist in the lock area");
		}
	}


	// see interface for javadoc
	public boolean isLockActive(String pLockName, Object pLockedObjectKey)
		throws LockException {

		// Only this method turns configuration, context-locator and JNDI failures into
		// LockException. The original exception is kept as the cause.
		try {
			long vStart = System.currentTimeMillis();

	        BasicLogger.getBasicLogger().debug(mLogger, LMS.OWNER_JAVACONFIG, "Trying to check whether lock is active [" + pLockName + "], lock object key [" + pLockedObjectKey + "]....");

			DBLayer vDBLayer = mAC.getDBLayer(mAppName);
			List vRes = vDBLayer.queryDatabase(
				"select * from " + mTableName + " where "
								 + mNameFieldName      + " = ? and "
								 + mObjectKeyFieldName + " = ?",
					new Object[] {
								pLockName,
								pLockedObjectKey.toString()
					}, mDBPool
			);

			// Any matching row counts as active, whoever owns it. Duplicate rows are not rejected
			// here, unlike in getLock.
			boolean vActive = (vRes.size() > 0);

	        BasicLogger.getBasicLogger().debug(mLogger, LMS.OWNER_JAVACONFIG, "Lock [" + pLockName + "], key [" + pLockedObjectKey + "] is active: " + new Boolean(vActive) + " in [" + ((System.currentTimeMillis() - vStart) / 1000) + "] seconds");

			return vActive;
		}
		catch (ConfigurationException ex) {
			throw new LockException("Could not locate bean factory: " + ex.getMessage(), ex);
		}
		catch (ApplicationContextLocatorException ex) {
			throw new LockException("Could not locate bean factory: " + ex.getMessage(), ex);
		}
		catch (JNDIException ex) {
			throw new LockException("JNDI Error: " + ex.getMessage(), ex);
		}
	}
}
