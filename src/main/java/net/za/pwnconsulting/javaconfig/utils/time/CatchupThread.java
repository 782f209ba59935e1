/*
 * Replays a CronTimerTask on its own thread while its next scheduled date is not after the
 * reference time mNow. Each pass runs the task, stops once it is no longer SCHEDULED, and
 * otherwise moves a date at or before mNow on to the crontab match after it; errors are recorded
 * on the task. isTerminated exposes a volatile flag set when the loop ends.
 */
package net.za.pwnconsulting.javaconfig.utils.time;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
* Thread used to catch up an old date
**/
class CatchupThread extends Thread
{
  private CronTimerTask mTask;
  private Calendar mNow;
  private volatile boolean mTerminated;

  CatchupThread(CronTimerTask pTask, Calendar pNow)
  {
    this.mTask=pTask;
    this.mNow=pNow;
    this.mTerminated=false;
  } // Constructor

  public void run()
  {
    Calendar vNextScheduledDate=new GregorianCalendar(9999,1,1);
    do
    {
      try
      {
        mTask.run();

        if (mTask.getState()!=CronTimerTask.SCHEDULED)
        {
          break;
        }
        if (mTask.getNextScheduledDate().before(mNow) || mTask.getNextScheduledDate().equals(mNow))
        {
          // The task returns its own Calendar, so this edits it in place; the added minute keeps
          // the search from returning the same minute again.
          Calendar vDate=mTask.getNextScheduledDate();
          vDate.add(Calendar.MINUTE,1);
          mTask.setNextScheduledDate(mTask.getCrontabEntry().getNextScheduledDate(vDate));
        }
      }
      catch (CrontabException e)
      {
        mTask.addException(e);
      }
      try
      {
        vNextScheduledDate=mTask.getNextScheduledDate();
      }
      catch (CrontabException e)
      {
        mTask.addException(e);
        break;
      }
    }
    while (vNextScheduledDate.before(mNow) || vNextScheduledDate.equals(mNow));
    mTerminated=true;
  } // run

  boolean isTerminated()
  {
    return mTerminated;
  } // isTerminated

} // Class
