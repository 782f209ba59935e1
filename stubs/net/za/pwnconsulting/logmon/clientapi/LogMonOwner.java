/*
 * Stand-in for the LogMon client API (LogMon is a separate log-collecting server reached through a
 * JCA connector, which is not part of JavaConfig). Names the system, node and component a record
 * belongs to.
 */
package net.za.pwnconsulting.logmon.clientapi;

/**
 * The owner of a LogMon record: system, node and component.
 */
public class LogMonOwner
{
	private String mSystemID;
	private String mNodeID;
	private String mComponent;

	/**
	 * Constructor
	 *
	 * @param pSystemID The system ID
	 * @param pNodeID The node ID
	 * @param pComponent The component within the system
	 */
	public LogMonOwner(String pSystemID, String pNodeID, String pComponent)
	{
		mSystemID = pSystemID;
		mNodeID = pNodeID;
		mComponent = pComponent;
	}

	/**
	 * Returns the owner as system/node/component
	 *
	 * @return The owner as system/node/component
	 */
	public String toString()
	{
		return mSystemID + "/" + mNodeID + "/" + mComponent;
	}
}
