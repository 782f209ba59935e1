package net.za.pwnconsulting.javaconfig.utils.time;

/**
 * CronTimer passes each call to every added hook, in the order they were added.
 */
public interface CronTimerEventHook 
{
  /**
  * Event hook to catch when the monitor thread of the cron timer dies unexpectedly
  **/
  public void onMonitorThreadDeath(Exception pException, String pMessage);
} // interface
