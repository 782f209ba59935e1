package net.za.pwnconsulting.javaconfig.utils.time;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

import net.za.pwnconsulting.javaconfig.core.BasicLogger;
import net.za.pwnconsulting.javaconfig.core.LMS;

/**
 * Scans the timer's queue every 45 seconds, starts due tasks, and cancels all tasks when it stops.
 */
class MonitorThread extends Thread
	{
	private volatile boolean mTerminated = false;
	private CronTimer	mCronTimer;
	private Map				mCatchupThreadList;
	private volatile boolean	mRunning = false;
	
	MonitorThread (CronTimer pCronTimer)
		{
		mCronTimer = pCronTimer;
		mCatchupThreadList = new HashMap();
		}
	
	public void run ()
		{
		mRunning = true;
		
		// Wait until the thread is interrupted before starting to monitor
		try
			{
			// Monitoring starts only after an interrupt. An interrupt sent before the sleep begins
			// makes sleep throw at once.
			sleep(Long.MAX_VALUE);
			}
		catch (InterruptedException vIE)
			{
			}
		
		BasicLogger.getBasicLogger().debug(mCronTimer.mLogger, LMS.OWNER_JAVACONFIG, "Running in background monitor thread...");
		
		try
			{
			while (!mTerminated)
				{
				Calendar vNow = new GregorianCalendar();
				// The queue lock is held for the whole scan. Tasks run on their own threads, so
				// the lock is not held while they execute.
				synchronized (mCronTimer.mQueue)
					{
					for (int i = 0; i < mCronTimer.mQueue.size(); i++)
						{
						CronTimerTask vST = (CronTimerTask)mCronTimer.mQueue.get(i);
						
						// A task that needs resuming runs now, even if nextScheduledDate is in the future;
						// a scheduled task runs once its nextScheduledDate has been reached.
						if (vST.getState() == CronTimerTask.NEED_RESUMING
							|| ((vST.getNextScheduledDate().before(vNow) || vST.getNextScheduledDate().equals(vNow)) && vST.getState() == CronTimerTask.SCHEDULED))
							{
							BasicLogger.getBasicLogger().debug(mCronTimer.mLogger, LMS.OWNER_JAVACONFIG, "Running task [" + vST.getClass().getName() + "]...");
							
							executeTask(vST, vNow);
							}
						}
					}
				
				// The sleep is shorter than a minute, so each minute-resolution schedule is seen
				// at least once.
				Thread.sleep(45000);
				}
			}
		catch (Exception pEx)
			{
			String vMsg = "Background monitor thread got exception: " + pEx.getMessage() + ". Dying...";
			
			// setTerminated interrupts the sleep, so a normal shutdown also ends here and is
			// logged as a warning.
			if (pEx instanceof InterruptedException)
				{
				BasicLogger.getBasicLogger().warn(mCronTimer.mLogger, LMS.OWNER_JAVACONFIG, vMsg);
				}
			else
				{
				BasicLogger.getBasicLogger().error(mCronTimer.mLogger, LMS.OWNER_JAVACONFIG, vMsg);
				}
			
			mTerminated = true;
			mCronTimer.onMonitorThreadDeath(pEx, vMsg);
			}
		
		try
			{
			// This runs on both normal and failing exits of the loop.
			mCronTimer.cancelAll();
			}
		catch (CrontabException pEx)
			{
			BasicLogger.getBasicLogger().error(mCronTimer.mLogger, LMS.OWNER_JAVACONFIG, "Background monitor thread cannot cancel scheduled tasks: " + pEx.getMessage());
			}
		
		mRunning = false;
		}
	
	/**
	 * The next date is set before the task starts, so the next scan does not find the task due
	 * again.
	 */
	private void executeTask (CronTimerTask pTask, Calendar pNow) throws CrontabException
		{
		Calendar vDate = null;
		if (pTask.getSchedulingType() == CronTimerTask.SCHEDULING_TYPE_CONSTANT_DATE)
			{
			// We will run ASAP, and must advance a minute or the task is still due after its run.
			vDate = (Calendar)pNow.clone();
			// The task is rescheduled from now, so missed slots are skipped.
			vDate.add(Calendar.MINUTE, 1);
			}
		else if (pTask.getSchedulingType() == CronTimerTask.SCHEDULING_TYPE_FIXED_RATE)
			{
			// We will run asap all the backlog.
			vDate = pTask.getNextScheduledDate();
			// In sequential mode we must advance a minute or we will end up in an endless loop...
			// When we are doing short interval spanned crontabs who may end up deleting their queue and never
			// increasing the interval...
			vDate.add(Calendar.MINUTE, 1);
			}
		else
			{
			throw new CrontabException("Scheduling type was not specified for timer task [" + pTask.getClass().getName() + "]");
			}
		
		// The next date comes from the crontab entry, searched from vDate onward.
		pTask.setNextScheduledDate(pTask.getCrontabEntry().getNextScheduledDate(vDate));
		
		// Drop a catchup thread that has already finished.
		if (mCatchupThreadList.containsKey(pTask))
			{
			CatchupThread vCT = (CatchupThread)mCatchupThreadList.get(pTask);
			if (vCT.isTerminated())
				{
				// Theres a catchup thread but its done
				mCatchupThreadList.remove(pTask);
				}
			}
		
		////////////////////////////////////////////////////////////////////
		// We will run the task in 2 cases, mutually exclusive:
		//		* 1- The task was scheduled to run immediately.
		//		* 2- This timmed out task is a backlog condition and there is no catchup thread for it,
		//					or there is a catchup-thread for it but it has been terminated.
		////////////////////////////////////////////////////////////////////
		if ((pTask.getNextScheduledDate().before(pNow) || pTask.getNextScheduledDate().equals(vDate)) // Task behind schedule.?
			&& pTask.getSchedulingType() == CronTimerTask.SCHEDULING_TYPE_FIXED_RATE)
			{
			// We are in case 2.
			if (!mCatchupThreadList.containsKey(pTask))
				{
				CatchupThread vCT = new CatchupThread(pTask, pNow);
				mCatchupThreadList.put(pTask, vCT);
				vCT.start();
				}
			}
		else
			{
			// We are in case 1 (i.e., the task is scheduled to run now).
			Thread vT = new Thread(pTask);
			vT.start();
			}
		}
	
	/**
	 * The interrupt wakes both the initial wait and the 45-second sleep, so termination takes
	 * effect at once.
	 */
	public void setTerminated (boolean pTerminated)
		{
		mTerminated = pTerminated;
		interrupt();
		}
	
	public boolean isTerminated ()
		{
		return (mTerminated);
		}
	
	public boolean isRunning ()
		{
		return (mRunning);
		}
	}
