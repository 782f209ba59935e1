package net.za.pwnconsulting.javaconfig.utils.time;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/**
* Object which is scheduled for "crontab" type execution
**/
public abstract class CronTimerTask implements Runnable
{
  // Cron entry for this task
  private CrontabEntry mCrontabEntry;
  /**
   * Text form of the entry. It is set together with the entry, but can also be set on its own.
   */
  private String mRawCrontabEntry;

  private int mState;
  // Date of next execution
  private Calendar mNextScheduledDate;
  // Last time this task was executed
  private Calendar mLastRunDate;
  private int mSchedulingType;
  /**
   * Errors from the current or last run, keyed 1, 2, 3 in the order added; cleared when a run
   * starts.
   */
  protected Map mErrorCount;
  private String mLastExecutionStatus;
  protected boolean mReallyRunning;
  /**
   * True whenever execute is not in progress; also used to ask a running execute to stop.
   */
  protected volatile boolean mTerminated;

  protected final Logger mLogger=Logger.getLogger(this.getClass().getName());

  public final static int SCHEDULING_TYPE_CONSTANT_DATE=1;
  public final static int SCHEDULING_TYPE_FIXED_RATE=2;

  // State constants
  final static int VIRGIN=0;
  final static int SCHEDULED=1;
  final static int EXECUTING=2;
  final static int CANCELLED=3;
  final static int NEED_RESUMING=4;

  protected CronTimerTask() throws CrontabException
  {
    this.mCrontabEntry=null;
    mNextScheduledDate=null;
    mState=VIRGIN;
    this.mErrorCount=new HashMap();
    // Starts true, so isTaskRunning reports false until the first run.
    this.mTerminated=true;
    this.mLastExecutionStatus="Not Yet Executed ["+(new Date()).toString()+"]";
  } // Constructor

  public final void run()
  {
    try
    {
      // NEED_RESUMING is put back as SCHEDULED, so a resumed task rejoins the normal schedule
      // after this run.
      int vOriginalState=getState();
      if (vOriginalState==NEED_RESUMING)
      {
        vOriginalState=SCHEDULED;
      }
      setState(EXECUTING);
      try
      {
        this.mErrorCount.clear();
        setTerminated(false);
        execute();
        // The status stays "Failure" if execute recorded any error through addException.
        if (this.mErrorCount.size()<=0)
        {
          this.mLastExecutionStatus="Successful ["+(new Date()).toString()+"]";
        }
      } // try
      finally
      {
        // Runs even if execute throws. The state goes back to its value before the run, whatever
        // it was set to meanwhile.
        setLastRunDate(new GregorianCalendar());
        setTerminated(true);
        setState(vOriginalState);
      } // finally
    } // try
    catch (CrontabException e)
    {
      // Only CrontabException is recorded here; other exceptions from execute reach the calling
      // thread.
      addException(e);
    }
  } // run

  /**
  * Scheduled tasks must override this to do something cool
  **/
  protected abstract void execute() throws CrontabException;

  /**
  * Get the current state of the scheduled task.
  * Possible values are: VIRGIN, SCHEDULED, EXECUTING, CANCELLED, NEED_RESUMING
  **/
  protected int getState() throws CrontabException
  {
    return this.mState;
  } // getState

  /**
  * Set the current state of the scheduled task
  **/
  protected void setState(int pState) throws CrontabException
  {
    this.mState=pState;
  } // setState

  /**
  * Get the date when this task will next be executed
  **/
  public Calendar getNextScheduledDate() throws CrontabException
  {
    return this.mNextScheduledDate;
  } // getNextScheduledDate

  /**
  * Set next scheduled date of the task
  **/
  protected void setNextScheduledDate(Calendar pNextScheduledDate) throws CrontabException
  {
    this.mNextScheduledDate=pNextScheduledDate;
  } // setNextScheduledDate

  /**
  * Get the last date the task was run at
  **/
  public Calendar getLastRunDate() throws CrontabException
  {
    return this.mLastRunDate;
  } // getLastRunDate

  /**
  * Set the last date the task was run at
  **/
  protected void setLastRunDate(Calendar pLastRunDate) throws CrontabException
  {
    this.mLastRunDate=pLastRunDate;
  } // setLastRunDate

  /**
  * Get the crontab entry for this task
  **/
  CrontabEntry getCrontabEntry()
  {
    return this.mCrontabEntry;
  } // getCrontabEntry

  /**
  * Set the CrontabEntry for this task
  **/
  void setCrontabEntry(CrontabEntry pCrontabEntry)
  {
    this.mCrontabEntry=pCrontabEntry;
    this.mRawCrontabEntry=pCrontabEntry.getRawCrontabEntry();
  } // setCrontabEntry

  /**
  * Get the raw crontab entry for this task
  **/
  public String getRawCrontabEntry()
  {
    return this.mRawCrontabEntry;
  } // getRawCrontabEntry

  /**
  * Set the raw crontab entry
  **/
  public void setRawCrontabEntry(String pRawCrontabEntry)
  {
    this.mRawCrontabEntry=pRawCrontabEntry;
  } // setRawCrontabEntry

  public int getSchedulingType()
  {
    return this.mSchedulingType;
  } // getSchedulingType

  public void setSchedulingType(int pSchedulingType)
  {
    this.mSchedulingType=pSchedulingType;
  } // setSchedulingType

  protected void addException(Exception pException)
  {
    // The key is the new count, e.g. the third error is stored under 3.
    this.mErrorCount.put(new Integer(this.mErrorCount.size()+1), pException);
    this.mLastExecutionStatus="Failure ["+(new Date()).toString()+"]";
  } // addException

  /**
  * Cancel the scheduled task
  **/
  public void cancel() throws CrontabException
  {
    setState(CANCELLED);
  } // cancel

  /**
  * See if the task is terminated
  **/
  public boolean isTerminated()
  {
    return this.mTerminated;
  } // isTerminated

  /**
  * Set the terminated flag of the task
  **/
  protected void setTerminated(boolean pTerminated) throws CrontabException
  {
    this.mTerminated=pTerminated;
  } // setTerminated

  /**
  * Request immediate termination
  **/
  public final void requestTermination()
  {
    // Sets the same flag as setTerminated, but this method is final and so can't be overridden.
    this.mTerminated=true;
  } // requestTermination

  /**
  * Get a textual state description
  **/
  public String getStateDescription() throws CrontabException
  {
    String vState=null;
    switch (getState())
    {
      case VIRGIN:
        vState="Not yet scheduled";
        break;
      case SCHEDULED:
        vState="Scheduled";
        break;
      case EXECUTING:
        vState="Executing";
        break;
      case CANCELLED:
        vState="Cancelled";
        break;
      case NEED_RESUMING:
        vState="Needs resuming";
        break;
      default:
        vState="Unknown ["+getState()+"]";
        break;
    } // switch
    return vState;
  } // getStateDescription

  /**
  * See if the thread is actually running -- this is not the same as the executing state
  **/
  public boolean isReallyRunning()
  {
    return this.mReallyRunning;
  } // isReallyRunning

  /**
  * Get a map of errors that happened
  **/
  public Map getErrorMap()
  {
    // Returns the live map, not a copy.
    return this.mErrorCount;
  } // getErrorMap

  public String getLastExecutionStatus()
  {
    return this.mLastExecutionStatus;
  } // getLastExecutionStatus
  
} // Class
