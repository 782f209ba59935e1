/*
 * Stand-in for the LogMon client API (LogMon is a separate log-collecting server reached through a
 * JCA connector, which is not part of JavaConfig). A named performance value.
 */
package net.za.pwnconsulting.logmon.clientapi;

/**
 * A named performance value.
 */
public class LogMonPerfCounter
{
	private String mName;
	private long mValue;

	/**
	 * Constructor
	 *
	 * @param pName The name of the counter
	 * @param pValue The value of the counter
	 */
	public LogMonPerfCounter(String pName, long pValue)
	{
		mName = pName;
		mValue = pValue;
	}

	/**
	 * Returns the counter as name=value
	 *
	 * @return The counter as name=value
	 */
	public String toString()
	{
		return mName + "=" + mValue;
	}
}
