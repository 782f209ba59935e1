package net.za.pwnconsulting.javaconfig.core;

import net.za.pwnconsulting.javaconfig.exceptions.ExceptionHelper;
import net.za.pwnconsulting.javaconfig.exceptions.ProgrammerMistakeException;
import net.za.pwnconsulting.logmon.clientapi.LogMonClientAPI;
import net.za.pwnconsulting.logmon.clientapi.LogMonOwner;
import net.za.pwnconsulting.logmon.clientapi.LogMonPerfCounter;

import org.apache.log4j.Logger;

/**
 * This is the 'default' logger.  It is used internally during framework
 * configuration.<p>  Convenience methods are available to access all the
 * logging methods, so that LogMon and Log4J loggers are given the proper
 * treatment.<p>  Other that the framework itself, you should only have
 * use for the init() and getLogMonLogger() methods.
 */

public class BasicLogger
{
	// Internal ...
	private static LMS mLogMonLogger = null;
	/**
	 * Both fields are static, so one logger state is shared by every caller, and the latest init()
	 * wins.
	 */
	private static BasicLogger mBasicLogger = null;

	/**
	 * << Package Private >>
	 *
	 * Ensure only framework bootstrap code can instantiate this class.
	 */

	BasicLogger()
	{
		// Do nothing
	}

	/**
	 * Initialises the internal state of this logger with the LMS, if applicable
	 *
	 * @param pLogMonLogger If not null, the LMS to use.  If null, log4j is used
	 */

	public void init(LMS pLogMonLogger)
	{
		// A null LMS here makes every pass-through method use log4j.
		mLogMonLogger = pLogMonLogger;
		mBasicLogger = this;
	}

	/**
	 * Returns a basic logger
	 *
	 * @return A basic logger
	 */

	public static BasicLogger getBasicLogger()
	{
		// Any logging before bootstrap has called init() lands here, with a stack dump before the
		// throw.
		if (mBasicLogger == null)
		{
			Thread.dumpStack();
			throw new ProgrammerMistakeException("The contract for BasicLogger is that the " +
				"base framework boot code will instantiate it and only later will it be used.  " +
				"This contract has now been broken.  A stack trace was dumped to the console.");
		}

		return mBasicLogger;
	}

	/**
	 * Pass through method to log4J/LogMon.
	 *
	 * @param pLogger The Log4J logger
	 * @param pOwner The LogMon owner
	 * @param pMessage The message to log
	 */

	public void info(Logger pLogger, LogMonOwner pOwner, String pMessage)
	{
		// With LogMon, pLogger is never used and may be null; with log4j, pOwner is ignored. The
		// same holds for every method below.
		if (mLogMonLogger != null)
		{
			mLogMonLogger.getClientAPI().logInfo(pOwner, pMessage, "");
		}
		else
		{
			pLogger.info(pMessage);
		}
	}

	/**
	 * Pass through method to log4J/LogMon.
	 *
	 * @param pLogger The Log4J logger
	 * @param pOwner The LogMon owner
	 * @param pMessage The message to log
	 */

	public void warn(Logger pLogger, LogMonOwner pOwner, String pMessage)
	{
		if (mLogMonLogger != null)
		{
			mLogMonLogger.getClientAPI().logWarning(pOwner, pMessage, "");
		}
		else
		{
			pLogger.warn(pMessage);
		}
	}

	/**
	 * Pass through method to log4J/LogMon.
	 *
	 * @param pLogger The Log4J logger
	 * @param pOwner The LogMon owner
	 * @param pMessage The message to log
	 */

	public void error(Logger pLogger, LogMonOwner pOwner, String pMessage)
	{
		if (mLogMonLogger != null)
		{
			mLogMonLogger.getClientAPI().logError(pOwner, pMessage, "");
		}
		else
		{
			pLogger.error(pMessage);
		}
	}

	/**
	 * Pass through method to log4J/LogMon.
	 *
	 * @param pLogger The Log4J logger
	 * @param pOwner The LogMon owner
	 * @param pMessage The message to log
	 */

	public void debug(Logger pLogger, LogMonOwner pOwner, String pMessage)
	{
		if (mLogMonLogger != null)
		{
			mLogMonLogger.getClientAPI().logDebug(pOwner, pMessage, "");
		}
		else
		{
			pLogger.debug(pMessage);
		}
	}

	/**
	 * Pass through method to LogMon.  Has no effect with log4J.
	 *
	 * @param pLogger The Log4J logger
	 * @param pOwner The LogMon owner
	 * @param pLogMonPerfCounters The performance data to log
	 */

	public void performance(Logger pLogger, LogMonOwner pOwner, LogMonPerfCounter[] pLogMonPerfCounters)
	{
		// Under log4j the counters are dropped silently.
		if (mLogMonLogger != null)
		{
			mLogMonLogger.getClientAPI().logPerformance(pOwner, pLogMonPerfCounters);
		}
	}

	/**
	 * Pass through method to log4J/LogMon.
	 *
	 * @param pLogger The Log4J logger
	 * @param pOwner The LogMon owner
	 * @param pMessage The message to log
	 * @param pThrowable The throwable to log
	 */

	public void error(Logger pLogger, LogMonOwner pOwner, String pMessage, Throwable pThrowable)
	{
		if (mLogMonLogger != null)
		{
			// LogMon receives the full stack trace as text, while log4j gets the Throwable itself.
			mLogMonLogger.getClientAPI().logError(pOwner, pMessage,
				ExceptionHelper.getFullStackTrace(pThrowable));
		}
		else
		{
			pLogger.error(pMessage, pThrowable);
		}
	}

	/**
	 * Pass through method to log4J/LogMon.
	 *
	 * @param pLogger The Log4J logger
	 * @return false if we're using log4J with debugging disabled
	 */

	public boolean isDebugEnabled(Logger pLogger)
	{
		if (mLogMonLogger != null)
		{
			// Always true under LogMon, so callers build debug messages whatever the log4j level.
			return true;
		}

		return pLogger.isDebugEnabled();
	}

	/**
	 * Returns whether we're sending logs to LogMon.
	 *
	 * @return true if we're logging via LogMon
	 */

	public boolean isUsingLogMon()
	{
		return (mLogMonLogger != null);
	}

	/**
	 * Returns the current system ID (to identify the owner of the log)
	 *
	 * @return The current system ID (to identify the owner of the log)
	 */

	public final String getSystemID()
	{
		// With log4j mLogMonLogger is null, so this and the next two getters throw
		// NullPointerException; check isUsingLogMon() first.
		return mLogMonLogger.getSystemID();
	}

	/**
	 * Returns the current node ID (to identify the owner of the log)
	 *
	 * @return The current node ID (to identify the owner of the log)
	 */

	public final String getNodeID()
	{
		return mLogMonLogger.getNodeID();
	}

	/**
	 * Returns the LogMon logger that we're using.  Only valid when
	 * isUsingLogMon() returns true.
	 *
	 * @return The LogMon logger that we're using
	 */
	public final LogMonClientAPI getLogMonLogger()
	{
		return mLogMonLogger.getClientAPI();
	}
}
