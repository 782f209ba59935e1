/*
 * Stores named objects as serialized bytes in one database table. The table name, name column,
 * object column and connection pool are read once from the application's settings when the class
 * loads. Writes go through SQLBatch transactions submitted to the application's DBLayer, and reads
 * query the same pool and deserialize the object column. Exact-name methods match the name column
 * with =. The prefix methods append % and use LIKE, then compare the deserialized objects with
 * equals where content matters.
 */
package net.za.pwnconsulting.javaconfig.j2ee.jndi.storage;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.za.pwnconsulting.dblayer.DBLayer;
import net.za.pwnconsulting.dblayer.locking.XLayerProperties;
import net.za.pwnconsulting.dblayer.parser.SQLParser;
import net.za.pwnconsulting.dblayer.trans.SQLBatch;
import net.za.pwnconsulting.dblayer.trans.SQLStatement;
import net.za.pwnconsulting.javaconfig.exceptions.NoMatchFoundException;
import net.za.pwnconsulting.javaconfig.j2ee.jndi.JNDIException;
import net.za.pwnconsulting.javaconfig.support.ApplicationContext;
import net.za.pwnconsulting.javaconfig.support.ApplicationContextLocator;
import net.za.pwnconsulting.javaconfig.utils.MapUtils;
import net.za.pwnconsulting.javaconfig.utils.Pair;
import net.za.pwnconsulting.javaconfig.utils.Utils;

/**
 * This class will be used when the application is running in HA mode, storing serialized objects in a database table.
 */
public class HAJNDIStorage extends AbstractJNDIStorage {
	/**
	 * Settings parameter names, looked up at class load, that supply the table, column and pool
	 * names used in every statement.
	 */
	public static final String DB_NAME_TABLE = "DBStorageTableName";
	public static final String DB_NAME_NAME_FIELD = "DBStorageNameFieldName";
	public static final String DB_NAME_OBJECT_FIELD = "DBStorageObjectFieldName";
	public static final String DB_NAME_POOL = "DBStoragePool";

	private static String mTableName;
	private static String mNameFieldName;
	private static String mObjectFieldName;
	private static String mAppName;
	private static String mDBPool;
	/**
	 * This field must stay declared above the static block. Static initializers run in textual
	 * order, so the block below reads mAC only after this assignment; moved below the block, mAC
	 * would still be null there.
	 */
	private static ApplicationContext mAC = new ApplicationContextLocator().getApplicationContext();

	static {
		mAppName = new ApplicationContextLocator().getApplicationName();

		// The four values are read once per class load and shared by all instances; this class
		// never reads the settings again.
		mTableName = mAC.getBasicConfiguration(mAppName).getSettings().getParameterByName(DB_NAME_TABLE);
		mNameFieldName = mAC.getBasicConfiguration(mAppName).getSettings().getParameterByName(DB_NAME_NAME_FIELD);
		mObjectFieldName = mAC.getBasicConfiguration(mAppName).getSettings().getParameterByName(DB_NAME_OBJECT_FIELD);
		mDBPool = mAC.getBasicConfiguration(mAppName).getSettings().getParameterByName(DB_NAME_POOL);
	}

	/**
	 * Adds a delete-then-insert pair for the name to the caller's batch without submitting it, so
	 * the caller decides when it commits alongside its other statements. Deleting first makes the
	 * write an overwrite: a name already stored ends up with one row holding the new bytes.
	 */
	public void setObjectTransacted(String pObjectToSaveName,
			Object pObjectToSave,
			SQLBatch pSQLBatch) throws JNDIException {
		try {
			pSQLBatch.addSQLStatement(new SQLStatement(
					"delete from " + mTableName + " where " + mNameFieldName + " = ?", new Object[] { pObjectToSaveName }, false));
			pSQLBatch.addSQLStatement(new SQLStatement(
					"insert into " + mTableName + " (" + mNameFieldName + "," + mObjectFieldName + ") values (?,?)", new Object[] {
							pObjectToSaveName, Utils.serializeObject(pObjectToSave) }, false, "__YYY__", true, null, true));
		}
		catch(IOException ex) {
			// Serialization errors (IOException) are rewrapped as JNDIException with the cause
			// kept.
			throw new JNDIException("Could not save object: " + ex.getMessage(), ex);
		}
	}

	/**
	 * Standalone save: builds its own batch on the configured pool, fills it through
	 * setObjectTransacted and submits it at once, so the delete and the insert go in together.
	 */
	public void setObject(String pObjectToSaveName, Object pObjectToSave) throws JNDIException {
		SQLBatch vSQLBatch = new SQLBatch(true, mDBPool, new XLayerProperties(true, 8));

		setObjectTransacted(pObjectToSaveName, pObjectToSave, vSQLBatch);

		mAC.getDBLayer(mAppName).submitTransaction(vSQLBatch);
	}

	/**
	 * Deletes every row whose name equals the argument exactly, in its own batch on the configured
	 * pool.
	 */
	public void removeObject(String pObjectToRemoveName) throws JNDIException {
		DBLayer vDBLayer = mAC.getDBLayer(mAppName);
		SQLBatch vSQLBatch = new SQLBatch(true, mDBPool);

		vSQLBatch.addSQLStatement(new SQLStatement("delete from " + mTableName + " where " + mNameFieldName + " = ?", new Object[] { pObjectToRemoveName }, false));

		vDBLayer.submitTransaction(vSQLBatch);
	}

	/**
	 * Returns the deserialized object column of the first matching row; the query has no ORDER BY,
	 * so with duplicate names the row chosen depends on the database.
	 */
	public Object getObject(String pObjectToRetrieveName) throws JNDIException, NoMatchFoundException {
		try {
			DBLayer vDBLayer = mAC.getDBLayer(mAppName);
			List vRes = vDBLayer.queryDatabase("select * from " + mTableName + " where " + mNameFieldName + " = ?", new Object[] { pObjectToRetrieveName }, mDBPool);

			if(vRes.size() > 0) {
				return Utils.deserializeObject((byte[]) MapUtils.getMapValue((Map) vRes.get(0), mObjectFieldName, Object.class, false));
			}
			else {
				// An absent name is reported with NoMatchFoundException rather than null, so
				// callers can call exists first to avoid the exception.
				throw new NoMatchFoundException("The object [" + pObjectToRetrieveName + "] does not exist in the storage area");
			}
		}
		catch(IOException ex) {
			// Unreadable bytes (IOException) and a class that cannot be loaded
			// (ClassNotFoundException) both become JNDIException.
			throw new JNDIException("Could not retrieve object: " + ex.getMessage(), ex);
		}
		catch(ClassNotFoundException ex) {
			throw new JNDIException("Could not retrieve object: " + ex.getMessage(), ex);
		}
	}

	/**
	 * Runs the same query as getObject but only checks the row count, so it needs no
	 * deserialization.
	 */
	public boolean exists(String pObjectToEnquireName) throws JNDIException {
		DBLayer vDBLayer = mAC.getDBLayer(mAppName);
		List vRes = vDBLayer.queryDatabase("select * from " + mTableName + " where " + mNameFieldName + " = ?", new Object[] { pObjectToEnquireName }, mDBPool);

		if(vRes.size() > 0) {
			return true;
		}
		return false;
	}

	/**
	 * Scans every entry whose name starts with the prefix, deserializing each one and comparing it
	 * with equals. For example, prefix "users/" gives the pattern "users/%". A null pObjectToFind
	 * never matches, so the result is then false. One row that cannot be deserialized aborts the
	 * whole scan with JNDIException.
	 */
	public boolean existsObjectByContent(String pObjectToEnquireNameStartsWith, Object pObjectToFind) throws JNDIException {
		try {
			DBLayer vDBLayer = mAC.getDBLayer(mAppName);
			List vRes = vDBLayer.queryDatabase("select * from " + mTableName + " where " + mNameFieldName + " like ?", new Object[] { pObjectToEnquireNameStartsWith
					+ "%" }, mDBPool);

			for(int i = 0; i < vRes.size(); i++) {
				Map vRow = (Map) vRes.get(i);
				Object vObject = Utils.deserializeObject((byte[]) MapUtils.getMapValue(vRow, mObjectFieldName, Object.class, false));

				if((vObject != null) && (pObjectToFind != null) && vObject.equals(pObjectToFind)) {
					return true;
				}
			}

			return false;
		}
		catch(IOException ex) {
			throw new JNDIException("Could not retrieve object: " + ex.getMessage(), ex);
		}
		catch(ClassNotFoundException ex) {
			throw new JNDIException("Could not retrieve object: " + ex.getMessage(), ex);
		}
	}

	/**
	 * Deletes all entries whose name starts with the prefix in one batch, using the same "prefix%"
	 * LIKE pattern as the lookups.
	 */
	public void removeAllObjects(String pObjectToRemoveNameStartsWith) throws JNDIException {
		DBLayer vDBLayer = mAC.getDBLayer(mAppName);
		SQLBatch vSQLBatch = new SQLBatch(true, mDBPool);

		vSQLBatch.addSQLStatement(new SQLStatement("delete from " + mTableName + " where " + mNameFieldName + " like ?", new Object[] { pObjectToRemoveNameStartsWith
				+ "%" }, false));

		vDBLayer.submitTransaction(vSQLBatch);
	}

	/**
	 * Returns one Pair(name, object) for each entry whose name starts with the prefix, in the
	 * order the query returns rows. The list is empty when nothing matches.
	 */
	@SuppressWarnings("unchecked")
	public List enumerateObjects(String pObjectToEnquireNameStartsWith) throws JNDIException {
		try {
			DBLayer vDBLayer = mAC.getDBLayer(mAppName);
			List vRes = vDBLayer.queryDatabase("select * from " + mTableName + " where " + mNameFieldName + " like ?", new Object[] { pObjectToEnquireNameStartsWith
					+ "%" }, mDBPool);
			List vObjects = new ArrayList();

			for(int i = 0; i < vRes.size(); i++) {
				Map vRow = (Map) vRes.get(i);
				Object vObject = Utils.deserializeObject((byte[]) MapUtils.getMapValue(vRow, mObjectFieldName, Object.class, false));

				vObjects.add(new Pair(MapUtils.getMapValueAsString(vRow, mNameFieldName, true), vObject));
			}

			return vObjects;
		}
		catch(IOException ex) {
			throw new JNDIException("Could not retrieve object: " + ex.getMessage(), ex);
		}
		catch(ClassNotFoundException ex) {
			throw new JNDIException("Could not retrieve object: " + ex.getMessage(), ex);
		}
	}

	/**
	 * Works in two steps. It first selects the prefix matches and collects the names of rows whose
	 * deserialized object equals pObjectToRemove. It then deletes those names in a separate batch.
	 * A null pObjectToRemove matches nothing.
	 */
	@Override
	public void removeObjectByContent(String pObjectToRemoveNameStartsWith, Object pObjectToRemove) throws JNDIException {

		try {
			DBLayer vDBLayer = mAC.getDBLayer(mAppName);
			List vRes = vDBLayer.queryDatabase("select * from " + mTableName + " where " + mNameFieldName + " like ?", new Object[] { pObjectToRemoveNameStartsWith
					+ "%" }, mDBPool);
			List vNames = new ArrayList();

			for(int i = 0; i < vRes.size(); i++) {
				Map vRow = (Map) vRes.get(i);
				Object vObject = Utils.deserializeObject((byte[]) MapUtils.getMapValue(vRow, mObjectFieldName, Object.class, false));

				if((vObject != null) && (pObjectToRemove != null) && vObject.equals(pObjectToRemove)) {
					vNames.add(MapUtils.getMapValueAsString(vRow, mNameFieldName, true));
				}
			}

			SQLBatch vSQLBatch = new SQLBatch(true, mDBPool);
			// SQLParser.expandIn is given the collected names to fill the empty in (), which is
			// why the statement is built with a null parameter array.
			vSQLBatch.addSQLStatement(new SQLStatement(SQLParser.expandIn("delete from " + mTableName + " where " + mNameFieldName + " in ()", vNames.toArray()), null,
					false));
			vDBLayer.submitTransaction(vSQLBatch);
		}
		catch(IOException ex) {
			throw new JNDIException("Could not remove object: " + ex.getMessage(), ex);
		}
		catch(ClassNotFoundException ex) {
			throw new JNDIException("Could not remove object: " + ex.getMessage(), ex);
		}
	}

	/**
	 * Returns the stored object that equals pObjectToRetrieve, taking the first such row in query
	 * order.
	 */
	@Override
	public Object getObjectByContent(String pObjectToRetrieveNameStartsWith, Object pObjectToRetrieve) throws JNDIException, NoMatchFoundException {
		try {
			DBLayer vDBLayer = mAC.getDBLayer(mAppName);

			List vRes = vDBLayer.queryDatabase("select * from " + mTableName + " where " + mNameFieldName + " like ?", new Object[] { pObjectToRetrieveNameStartsWith
					+ "%" }, mDBPool);

			for(int i = 0; i < vRes.size(); i++) {
				Map vRow = (Map) vRes.get(i);
				Object vObject = Utils.deserializeObject((byte[]) MapUtils.getMapValue(vRow, mObjectFieldName, Object.class, false));

				if((vObject != null) && (pObjectToRetrieve != null) && vObject.equals(pObjectToRetrieve)) {
					return vObject;
				}
			}

			// The exception message names the prefix, not the object being looked for.
			throw new NoMatchFoundException("The object [" + pObjectToRetrieveNameStartsWith + "] does not exist in the storage area");
		}
		catch(IOException ex) {
			throw new JNDIException("Could not retrieve object: " + ex.getMessage(), ex);
		}
		catch(ClassNotFoundException ex) {
			throw new JNDIException("Could not retrieve object: " + ex.getMessage(), ex);
		}

	}
}
