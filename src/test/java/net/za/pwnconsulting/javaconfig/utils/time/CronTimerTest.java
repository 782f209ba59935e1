package net.za.pwnconsulting.javaconfig.utils.time;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.GregorianCalendar;

import net.za.pwnconsulting.javaconfig.ServicesTest.CountingTask;

import org.junit.Test;

public class CronTimerTest
{
	/**
	 * An every-minute task marked SCHEDULED, first due at the entry's next time from pFrom.
	 */
	private CountingTask scheduledTask(int pSchedulingType, Calendar pFrom) throws Exception
	{
		CronTimerTask vTask = new CountingTask();
		vTask.setSchedulingType(pSchedulingType);
		vTask.setCrontabEntry(new CrontabEntry("* * * * *"));
		vTask.setState(CronTimerTask.SCHEDULED);
		vTask.setNextScheduledDate(vTask.getCrontabEntry().getNextScheduledDate(pFrom));
		return (CountingTask)vTask;
	}

	@Test
	public void tasksRunOnceForEachScheduledMinute() throws Exception
	{
		// After the monitor runs a "run ASAP" task, it is next due after the minute of that run
		Calendar vNow = new GregorianCalendar();
		CountingTask vTask = scheduledTask(CronTimerTask.SCHEDULING_TYPE_CONSTANT_DATE, (Calendar)vNow.clone());
		// executeTask is private, so it is reached by reflection.
		Method vExecuteTask = MonitorThread.class.getDeclaredMethod("executeTask", new Class[] { CronTimerTask.class, Calendar.class });
		vExecuteTask.setAccessible(true);
		vExecuteTask.invoke(new MonitorThread(null), new Object[] { vTask, vNow });
		assertTrue(vTask.getNextScheduledDate().after(vNow));

		// A fixed-rate task three minutes behind is caught up once for each minute up to now
		Calendar vBehind = (Calendar)vNow.clone();
		vBehind.add(Calendar.MINUTE, -3);
		CountingTask vLateTask = scheduledTask(CronTimerTask.SCHEDULING_TYPE_FIXED_RATE, vBehind);
		new CatchupThread(vLateTask, vNow).run();
		// Three missed minutes plus the current one give 4 runs.
		assertEquals(4, vLateTask.mRuns);
	}
}
