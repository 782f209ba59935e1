/*
 * Stand-in for the LogMon client API (LogMon is a separate log-collecting server reached through a
 * JCA connector, which is not part of JavaConfig). Writes each record as one line to standard
 * output: level, system/node/component, message, and the detail when not empty.
 */
package net.za.pwnconsulting.logmon.clientapi;

import java.util.Arrays;

/**
 * The LogMon client: writes each record as one line to standard output.
 */
public class LogMonClientAPI
{
	/**
	 * Logs an information record
	 *
	 * @param pOwner The owner of the record
	 * @param pMessage The message
	 * @param pDetail The detail, may be empty
	 */
	public void logInfo(LogMonOwner pOwner, String pMessage, String pDetail)
	{
		log("INFO", pOwner, pMessage, pDetail);
	}

	/**
	 * Logs a warning record
	 *
	 * @param pOwner The owner of the record
	 * @param pMessage The message
	 * @param pDetail The detail, may be empty
	 */
	public void logWarning(LogMonOwner pOwner, String pMessage, String pDetail)
	{
		log("WARNING", pOwner, pMessage, pDetail);
	}

	/**
	 * Logs an error record
	 *
	 * @param pOwner The owner of the record
	 * @param pMessage The message
	 * @param pDetail The detail, may be empty
	 */
	public void logError(LogMonOwner pOwner, String pMessage, String pDetail)
	{
		log("ERROR", pOwner, pMessage, pDetail);
	}

	/**
	 * Logs a debug record
	 *
	 * @param pOwner The owner of the record
	 * @param pMessage The message
	 * @param pDetail The detail, may be empty
	 */
	public void logDebug(LogMonOwner pOwner, String pMessage, String pDetail)
	{
		log("DEBUG", pOwner, pMessage, pDetail);
	}

	/**
	 * Logs performance counters
	 *
	 * @param pOwner The owner of the record
	 * @param pCounters The counters
	 */
	public void logPerformance(LogMonOwner pOwner, LogMonPerfCounter[] pCounters)
	{
		log("PERFORMANCE", pOwner, Arrays.asList(pCounters).toString(), "");
	}

	private void log(String pLevel, LogMonOwner pOwner, String pMessage, String pDetail)
	{
		System.out.println(pLevel + " [" + pOwner + "] " + pMessage +
			(pDetail == null || pDetail.equals("") ? "" : " - " + pDetail));
	}
}
