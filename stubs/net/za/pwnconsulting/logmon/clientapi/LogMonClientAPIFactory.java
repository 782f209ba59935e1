/*
 * Stand-in for the LogMon client API (LogMon is a separate log-collecting server reached through a
 * JCA connector, which is not part of JavaConfig). Hands out the stand-in client, which writes each
 * record to standard output instead of sending it to the server.
 */
package net.za.pwnconsulting.logmon.clientapi;

/**
 * Hands out LogMon clients.
 */
public class LogMonClientAPIFactory
{
	/**
	 * Returns the client for the LogMon connector bound under the JNDI name given.
	 *
	 * @param pJNDIName The JNDI name of the connector (the stand-in connects to nothing)
	 * @param pAlertOnFailure Whether failures to log should be alerted
	 * @return The client
	 */
	public static LogMonClientAPI getCCILogMonAPI(String pJNDIName, boolean pAlertOnFailure)
	{
		return new LogMonClientAPI();
	}
}
