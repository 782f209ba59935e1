package net.za.pwnconsulting.javaconfig.utils.time;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

import net.za.pwnconsulting.javaconfig.core.BasicLogger;
import net.za.pwnconsulting.javaconfig.core.LMS;

import org.apache.log4j.Logger;

/**
* General purpose Cron Timer class
**/
public class CronTimer 
{
  /**
   * Changes to this list are made only while holding its lock.
   */
  List mQueue;
  private List mEventHooks;
  private MonitorThread mBackgroundMonitor;
  protected final Logger mLogger=Logger.getLogger(this.getClass().getName());

  public CronTimer()
  {
    BasicLogger.getBasicLogger().info(mLogger, LMS.OWNER_JAVACONFIG, "Cron timer starting up...");
    mQueue=new ArrayList();
    this.mEventHooks=new ArrayList();
    mBackgroundMonitor=new MonitorThread(this);
    mBackgroundMonitor.start();
    BasicLogger.getBasicLogger().info(mLogger, LMS.OWNER_JAVACONFIG, "Cron timer started up, waiting on background monitor to start up...");
    boolean vRunning=false;
    boolean vInterrupted=false;

    // Polls every 10 ms; schedule and cancel refuse to work until the monitor is running.
    while (vRunning==false)
    {
      try
      {
        Thread.sleep(10);
        vRunning=mBackgroundMonitor.isRunning();
        if (vRunning==true)
        {
          mBackgroundMonitor.interrupt();
        }
      }
      catch (InterruptedException e)
      {
        // Remembers the interrupt and restores it after the wait, so startup still waits for the
        // monitor.
        vInterrupted=true;
      }
    }
    if (vInterrupted)
    {
      Thread.currentThread().interrupt();
    }
    BasicLogger.getBasicLogger().info(mLogger, LMS.OWNER_JAVACONFIG, "Cron timer started up, Background monitor "+((mBackgroundMonitor.isRunning())?"started up":"dead"));
  } // Constructor

  /**
  * Shutdown the cron timer so that it stops checking the queue and executing tasks
  **/
  public void shutdown()
  {
    // Only flags the monitor thread; queued tasks are neither cancelled nor stopped by this call.
    this.mBackgroundMonitor.setTerminated(true);
  } // shutdown

  /**
  * Schedule a task
  * @param pTask An object which implements CronTimerTask
  * @param pCrontabEntry The crontab entry
  **/
  public void schedule(CronTimerTask pTask, String pCrontabEntry) throws CrontabException
  {
    synchronized (mQueue)
    {
      if (pTask==null)
      {
        throw new CrontabException("Task was not specified");
      }
      else if (pTask.getState()!=CronTimerTask.VIRGIN && pTask.getState()!=CronTimerTask.NEED_RESUMING)
      {
        throw new IllegalStateException("Task ["+pTask.getClass().getName()+"] is not in the correct state because it is not a virgin task and not in need for being resumed");
      }
      else if (!mBackgroundMonitor.isRunning())
      {
        throw new IllegalStateException("Cannot schedule a task if the background monitor thread is not running");
      }
      // Read here because setState below overwrites NEED_RESUMING.
      boolean vNeedResuming=(pTask.getState()==CronTimerTask.NEED_RESUMING);
      pTask.setCrontabEntry(new CrontabEntry(pCrontabEntry));
      pTask.setState(CronTimerTask.SCHEDULED);
      // A date already set on the task is kept, so a resumed task keeps the date it had.
      if (pTask.getNextScheduledDate()==null)
      {
        pTask.setNextScheduledDate(pTask.getCrontabEntry().getNextScheduledDate(new GregorianCalendar()));
      }
      mQueue.add(pTask);
      // A resumed task also runs once straight away on its own thread.
      if (vNeedResuming)
      {
        executeImmediately(pTask);
      }
      BasicLogger.getBasicLogger().debug(mLogger, LMS.OWNER_JAVACONFIG, "Scheduled task ["+pTask.getClass().getName()+"] for execution on ["+pTask.getNextScheduledDate().getTime().toString()+"]");
    } // synchronized
  } // schedule
  
  /**
  * Schedule a task for immediate execution on a new thread.
  * Do not do this unless absolutely necessary.
  * @param pTask The task to execute
  * @throws CrontabException If something goes wrong
  **/
  public void executeImmediately(CronTimerTask pTask) throws CrontabException
  {
    // No thread is started while the task reports EXECUTING.
    if (pTask.getState()!=CronTimerTask.EXECUTING)
    {
      Thread vT=new Thread(pTask);
      vT.start();
    }
  } // executeImmediately

  /**
  * Request that an executing task stop immediately
  * @param pTask
  * @throws CrontabException
  **/
  public void stopImmediately(CronTimerTask pTask) throws CrontabException
  {
    if (pTask.getState()==CronTimerTask.EXECUTING)
    {
      // Only sets the task's terminated flag; execute has to check isTerminated to actually stop.
      pTask.requestTermination();
    }
  } // stopImmediately

  public boolean isTaskRunning(CronTimerTask pTask) throws CrontabException
  {
    // True from the start of execute until the finally block in run, unless requestTermination
    // clears it first.
    return !pTask.isTerminated();
  } // isTaskRunning

  public boolean isTaskActuallyRunning(CronTimerTask pTask) throws CrontabException
  {
    return pTask.isReallyRunning();
  } // isTaskActuallyRunning

  /**
  * Cancel a scheduled task
  **/
  public void cancel(CronTimerTask pTask) throws CrontabException
  {
    if (!mBackgroundMonitor.isRunning())
    {
      throw new IllegalStateException("Cannot cancel a task if the background monitor thread is not running");
    }
    synchronized (mQueue)
    {
      // indexOf uses equals, so the queued instance that equals pTask is the one cancelled.
      int vIndex=mQueue.indexOf(pTask);
      CronTimerTask vTask=(vIndex<0)?null:(CronTimerTask)mQueue.get(vIndex);
      if (vTask==null)
      {
        throw new CrontabException("Could not find the task specified");
      }
      // The task is marked CANCELLED as well as taken off the queue.
      vTask.cancel();
      mQueue.remove(vTask);
    }
    BasicLogger.getBasicLogger().debug(mLogger, LMS.OWNER_JAVACONFIG, "Cancelled task ["+pTask.getClass().getName()+"]");
  } // cancel

  /**
  * Cancel all scheduled tasks
  **/
  public void cancelAll() throws CrontabException
  {
    synchronized (mQueue)
    {
      // Cancels from the end, one at a time; each cancel takes the same lock again, which Java
      // allows. If cancel throws, the loop stops.
      while (mQueue.size()>0)
      {
        cancel((CronTimerTask)mQueue.get(mQueue.size()-1));
      }
    }
  } // cancelAll

  /**
  * See if the thread and timer is alive
  * Use this to check to make sure that the timer didn't die
  **/
  public boolean isAlive()
  {
    // A dead thread and a terminated flag both count as not alive.
    return mBackgroundMonitor.isAlive() && !mBackgroundMonitor.isTerminated();
  } // isAlive

  /**
  * Add an event hook 
  **/
  public void addEventHook(CronTimerEventHook pCTEH)
  {
    mEventHooks.add(pCTEH);
  } // addEventHook

  // Internal methods for handlers to call
  void onMonitorThreadDeath(Exception pException, String pMessage)
  {
    // Hooks are called in the order they were added; an exception from one hook skips the rest.
    for (int i=0; i<mEventHooks.size(); i++)
    {
      CronTimerEventHook vCTEH=(CronTimerEventHook)mEventHooks.get(i);
      vCTEH.onMonitorThreadDeath(pException, pMessage);
    } // for
  } // onMonitorThreadDeath


}
