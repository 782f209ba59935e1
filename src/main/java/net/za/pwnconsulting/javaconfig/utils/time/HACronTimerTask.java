package net.za.pwnconsulting.javaconfig.utils.time;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;

import net.za.pwnconsulting.dblayer.DBLayer;
import net.za.pwnconsulting.dblayer.trans.SQLStatement;
import net.za.pwnconsulting.javaconfig.support.ApplicationContext;
import net.za.pwnconsulting.javaconfig.support.ApplicationContextLocator;
import net.za.pwnconsulting.javaconfig.utils.Utils;

/**
 * This class is used as a base class to implement tasks that can be scheduled with HACronTimer objects (i.e., tasks that can run only on one node of the cluster per time).
 */
public abstract class HACronTimerTask extends CronTimerTask
	{
	/**
	 * Each key is suffixed with "_" plus the task name, so several tasks share one key/value
	 * table.
	 */
	private static final String	DB_KEY_STATE							= "ha_cron_timer_task_state";
	private static final String	DB_KEY_NEXTSCHEDULEDDATE	= "ha_cron_timer_task_nextscheduleddate";
	private static final String	DB_KEY_LASTRUNDATE				= "ha_cron_timer_task_lastrundate";
	
	/**
	 * Dates are stored to the minute, so seconds are lost when they are read back.
	 */
	private static final String	DB_DATE_PATTERN						= "yyyy-MM-dd HH:mm";
	
	protected ApplicationContext mAC;
	
	private String							mAppName;
	private String							mDBPool;
	/**
	 * These are true while no row exists for the key, so the next write inserts rather than
	 * updates. Each is cleared after its first successful write.
	 */
	private boolean							mUnassignedKeyState;
	private boolean							mUnassignedKeyNextScheduledDate;
	private boolean							mUnassignedKeyLastRunDate;
	private String							mTableName;
	private String							mValueFieldName;
	private String							mKeyFieldName;
	protected String						mTaskName;
	private String							mCurrentTimer;
	private boolean							mInitialized;
	private Comparable	mOwnNodeName;
	
	public static final String	DB_NAME_TABLE											= "DBStateTableName";
	public static final String	DB_NAME_VALUE_FIELD								= "DBStateValueFieldName";
	public static final String	DB_NAME_KEY_FIELD									= "DBStateKeyFieldName";
	
	
	/**
	 * The own node name is mandatory because execute compares each cluster node against it to skip
	 * this node. init must run before any set method.
	 */
	protected HACronTimerTask (String pDBPool, String pAppName, Comparable pOwnNodeName) throws CrontabException
		{
		if ( pOwnNodeName == null )
			throw new CrontabException( "The own node name parameter is mandatory" );
		mAppName = pAppName;
		mDBPool	= pDBPool;
		mInitialized = false;
		mOwnNodeName = pOwnNodeName;
		}
	
	public abstract List getClusterNodeNames() throws CrontabException;
	
	/*
	 * @see net.za.pwnconsulting.javaconfig.utils.time.CronTimerTask#execute()
	 */
	final protected void execute () throws CrontabException
		{
		// Null entries and this node are skipped. The first other node reporting the task as
		// running stops this run. A null or empty list runs the task without any check.
		List vClusterNodeNames = getClusterNodeNames();
		if ( vClusterNodeNames != null && vClusterNodeNames.size() > 0 )
			{
			boolean vTaskRunning = false;
			for (int i = 0; i < vClusterNodeNames.size(); i++)
				{
				Comparable vNodeName = (Comparable) vClusterNodeNames.get( i );
				if ( vNodeName != null && vNodeName.compareTo( mOwnNodeName ) != 0 )
					{
					// An exception from the check propagates, and the task does not run in this
					// pass.
					if ( isTaskRunningOnNode( vNodeName, mOwnNodeName, mTaskName) )
						{
						vTaskRunning = true;
						break;
						}
					}
				}
			if ( ! vTaskRunning )
				{
				// None of the other cluster nodes is running the same cron timer task, so let's do it
				mReallyRunning = true;
				// The finally block clears the flag even when safeExecute throws.
				try
					{
					safeExecute();
					}
				finally
					{
					mReallyRunning = false;
					}
				}
			}
		else
			{
			// The cluster nodes could not be determined so safeExecute will run in a single instance
			safeExecute();
			}
		}
	
	/**
	 * This method has to be implemented in subclasses.
	 * @param pNodeName the other cluster node to check.
	 * @param pOwnNodeName the name of this node.
	 * @param pTaskName the task name.
	 * @return true if the task is running on the given node.
	 * @throws CrontabException
	 */
	protected abstract boolean isTaskRunningOnNode (Comparable pNodeName, Comparable pOwnNodeName, String pTaskName) throws CrontabException, ClusterNodeCheckIndeterminateException;
	
	protected abstract void safeExecute() throws CrontabException;
	
	/**
	 * Here, all the state (and the task name) is retrieved from the database.
	 * @param pTaskName
	 * @throws CrontabException
	 */
	public void init (String pTaskName) throws CrontabException
		{
		// init may succeed only once. mInitialized is set last, so a failed init can be called
		// again.
		if (mInitialized)
			{
			throw new CrontabException("HACronTimerTask [" + pTaskName + "] object already initialized");
			}
		
		try
			{
			mTaskName = pTaskName;
			mCurrentTimer = "_" + pTaskName;
			
			// Get the default application context
			mAC = new ApplicationContextLocator().getApplicationContext();
			// Get the default Database Layer interface instance
			DBLayer vDBLayer = mAC.getDBLayer(mAppName);
			
			// The table and column names come from configuration and are concatenated into the
			// SQL. Only the key value is bound as a parameter.
			mTableName = mAC.getBasicConfiguration(mAppName).getSettings().getParameterByName(DB_NAME_TABLE);
			mValueFieldName = mAC.getBasicConfiguration(mAppName).getSettings().getParameterByName(DB_NAME_VALUE_FIELD);
			mKeyFieldName = mAC.getBasicConfiguration(mAppName).getSettings().getParameterByName(DB_NAME_KEY_FIELD);
			
			// Look for a state
			List vRes = vDBLayer.queryDatabase("select " + mValueFieldName + " from " + mTableName + " where " + mKeyFieldName + " = ?", new Object[] {DB_KEY_STATE + mCurrentTimer}, mDBPool);
			// More than one row for a key is treated as an inconsistent table, not resolved.
			if (vRes.size() > 1)
				{
				throw new CrontabException("Inconsistent state table in database [" + mDBPool + "], more than one value found for key [" + DB_KEY_STATE + "]");
				}
			else if (vRes.size() == 1)
				{
				Map vRow = (Map)vRes.get(0);
				int vState = Utils.getInt((String)vRow.get(mValueFieldName));
				// A persisted EXECUTING means the previous run never recorded its end. It is
				// loaded as NEED_RESUMING, which the monitor runs at once.
				if (vState == EXECUTING)
					{
					vState = NEED_RESUMING;
					}
				
				// Scheduled and cancelled states are reset to virgin
				super.setState((vState != SCHEDULED && vState != CANCELLED) ? vState : VIRGIN);
				mUnassignedKeyState = false;
				}
			else
				{
				mUnassignedKeyState = true;
				}
			
			// Look for a next scheduled date
			vRes = vDBLayer.queryDatabase("select " + mValueFieldName + " from " + mTableName + " where " + mKeyFieldName + " = ?", new Object[] {DB_KEY_NEXTSCHEDULEDDATE + mCurrentTimer}, mDBPool);
			if (vRes.size() > 1)
				{
				throw new CrontabException("Inconsistent state table in database [" + mDBPool + "], more than one value found for key [" + DB_KEY_NEXTSCHEDULEDDATE + "]");
				}
			else if (vRes.size() == 1)
				{
				Map vRow = (Map)vRes.get(0);
				// A new SimpleDateFormat is created per use because instances are not thread-safe.
				SimpleDateFormat vSDF = new SimpleDateFormat(DB_DATE_PATTERN);
				
				Calendar vDate = new GregorianCalendar();
				// A stored value not matching DB_DATE_PATTERN throws ParseException, which is
				// wrapped below in a CrontabException.
				vDate.setTime(vSDF.parse((String)vRow.get(mValueFieldName)));				
				super.setNextScheduledDate(vDate);
				mUnassignedKeyNextScheduledDate = false;
				}
			else
				{
				mUnassignedKeyNextScheduledDate = true;
				}
			
			// Look for a last run date
			vRes = vDBLayer.queryDatabase("select " + mValueFieldName + " from " + mTableName + " where " + mKeyFieldName + " = ?", new Object[] {DB_KEY_LASTRUNDATE + mCurrentTimer}, mDBPool);
			if (vRes.size() > 1)
				{
				throw new CrontabException("Inconsistent state table in database [" + mDBPool + "], more than one value found for key [" + DB_KEY_LASTRUNDATE + "]");
				}
			else if (vRes.size() == 1)
				{
				Map vRow = (Map)vRes.get(0);
				SimpleDateFormat vSDF = new SimpleDateFormat(DB_DATE_PATTERN);
				
				Calendar vDate = new GregorianCalendar();
				vDate.setTime(vSDF.parse((String)vRow.get(mValueFieldName)));				
				super.setLastRunDate(vDate);
				mUnassignedKeyLastRunDate = false;
				}
			else
				{
				mUnassignedKeyLastRunDate = true;
				}
			
			mInitialized = true;
			}
		catch (Exception pEx)
			{
			throw new CrontabException("Error instantiating the HACronTimerTask: " + pEx.getMessage(), pEx);
			}
		}
	
	/**
	 * This method must be called instead of the original CronTimerTask setState method.
	 * It will update the status to the DB.
	 * @param pState the state.
	 */
	final protected void setState (int pState) throws CrontabException
		{
		if (!mInitialized)
			{
			throw new CrontabException("HACronTimerTask not yet initialized");
			}
		
		try
			{
			// Memory is updated before the database. If the write fails, the two differ and the
			// unassigned flag is left as it was.
			super.setState(pState);
			DBLayer vDBLayer = mAC.getDBLayer(mAppName);
			String vSQL = "";
			List vParams = new ArrayList();
			if (mUnassignedKeyState)
				{
				vSQL = "insert into " + mTableName + " (" + mKeyFieldName + "," + mValueFieldName + ") values (?,?)";
				vParams.add(DB_KEY_STATE + mCurrentTimer);
				// The state is stored as a decimal string and read back through Utils.getInt.
				vParams.add(Integer.toString(pState));
				}
			else
				{
				vSQL = "update " + mTableName + " set " + mValueFieldName + " = ? where " + mKeyFieldName + " = ?";
				vParams.add(Integer.toString(pState));
				vParams.add(DB_KEY_STATE + mCurrentTimer);
				}
			
			vDBLayer.submitTransaction(new SQLStatement(vSQL, vParams.toArray(), false), mDBPool);
			// The flag is cleared only after the insert or update succeeded.
			mUnassignedKeyState = false;
			}
		catch (Exception pEx)
			{
			throw new CrontabException("Error saving the state: " + pEx.getMessage(), pEx);
			}
		}
	
	/**
	 * This method must be called instead of the original CronTimerTask setNextScheduledDate method.
	 * It will update the date to the DB.
	 * @param pNextScheduledDate the next scheduled date.
	 */
	final protected void setNextScheduledDate (Calendar pNextScheduledDate) throws CrontabException
		{
		if (!mInitialized)
			{
			throw new CrontabException("HACronTimerTask not yet initialized");
			}
		
		try
			{
			super.setNextScheduledDate(pNextScheduledDate);
			DBLayer vDBLayer = mAC.getDBLayer(mAppName);
			String vSQL = "";
			List vParams = new ArrayList();
			if (mUnassignedKeyNextScheduledDate)
				{
				vSQL = "insert into " + mTableName + " (" + mKeyFieldName + "," + mValueFieldName + ") values (?,?)";
				vParams.add(DB_KEY_NEXTSCHEDULEDDATE + mCurrentTimer);
				SimpleDateFormat vSDF = new SimpleDateFormat(DB_DATE_PATTERN);
				vParams.add(vSDF.format(pNextScheduledDate.getTime()));
				}
			else
				{
				vSQL = "update " + mTableName + " set " + mValueFieldName + " = ? where " + mKeyFieldName + " = ?";
				SimpleDateFormat vSDF = new SimpleDateFormat(DB_DATE_PATTERN);
				vParams.add(vSDF.format(pNextScheduledDate.getTime()));
				vParams.add(DB_KEY_NEXTSCHEDULEDDATE + mCurrentTimer);
				}
			
			vDBLayer.submitTransaction(new SQLStatement(vSQL, vParams.toArray(), false), mDBPool);
			// The flag is cleared only after the insert or update succeeded.
			mUnassignedKeyNextScheduledDate = false;
			}
		catch (Exception pEx)
			{
			throw new CrontabException("Error saving the next scheduled date: " + pEx.getMessage(), pEx);
			}
		}
	
	/**
	 * This method must be called instead of the original CronTimerTask setLastRunDate method.
	 * It will update the date to the DB.
	 * @param pLastRunDate the last run date.
	 */
	final protected void setLastRunDate (Calendar pLastRunDate) throws CrontabException
		{
		if (!mInitialized)
			{
			throw new CrontabException("HACronTimerTask not yet initialized");
			}
		
		try
			{
			super.setLastRunDate(pLastRunDate);
			DBLayer vDBLayer = mAC.getDBLayer(mAppName);
			String vSQL = "";
			List vParams = new ArrayList();
			if (mUnassignedKeyLastRunDate)
				{
				vSQL = "insert into " + mTableName + " (" + mKeyFieldName + "," + mValueFieldName + ") values (?,?)";
				vParams.add(DB_KEY_LASTRUNDATE + mCurrentTimer);
				SimpleDateFormat vSDF = new SimpleDateFormat(DB_DATE_PATTERN);
				vParams.add(vSDF.format(pLastRunDate.getTime()));
				}
			else
				{
				vSQL = "update " + mTableName + " set " + mValueFieldName + " = ? where " + mKeyFieldName + " = ?";
				SimpleDateFormat vSDF = new SimpleDateFormat(DB_DATE_PATTERN);
				vParams.add(vSDF.format(pLastRunDate.getTime()));
				vParams.add(DB_KEY_LASTRUNDATE + mCurrentTimer);
				}
			
			vDBLayer.submitTransaction(new SQLStatement(vSQL, vParams.toArray(), false), mDBPool);
			// The flag is cleared only after the insert or update succeeded.
			mUnassignedKeyLastRunDate = false;
			}
		catch (Exception pEx)
			{
			throw new CrontabException("Error saving the last run date: " + pEx.getMessage(), pEx);
			}
		}
	}
