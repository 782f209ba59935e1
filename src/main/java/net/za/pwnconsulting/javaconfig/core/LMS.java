package net.za.pwnconsulting.javaconfig.core;

import net.za.pwnconsulting.logmon.clientapi.LogMonClientAPI;
import net.za.pwnconsulting.logmon.clientapi.LogMonClientAPIFactory;
import net.za.pwnconsulting.logmon.clientapi.LogMonOwner;

/**
 * Logger Management System.  This abstracts the LogMon logging layer away
 * for all 'sub' components and applications.  Additional LogMonOwners should
 * be created in this class, so as to minimise 'logging in group' issues.
 * <p>A brief note on naming of variables here: "Owners" refers to the
 * Application, broken down into various sub-components.
 */

public class LMS {

	/** The LogMonClientAPI to use */
	private LogMonClientAPI mLogMonClientAPI = null;

	/** The owner for things in the configuration engine */
	public static LogMonOwner OWNER_JAVACONFIG = null;

	/** The owner for things in the dblayer */
	public static LogMonOwner OWNER_DBLAYER = null;

	/** The owner for things in the dblayer */
	public static LogMonOwner OWNER_DBLAYERSQL = null;

	/** The owner for things in the webmvc */
	public static LogMonOwner OWNER_WEBMVC = null;

	/** The owner for things in the webmvc */
	public static LogMonOwner OWNER_WEBMVCMODULES = null;

	/** The system owner for things in the default base business logic layer */
	public static LogMonOwner OWNER_BASEBLL = null;

	/** The system ID that we're using */
	private static String mSystemID = null;

	/** The node ID that we're using */
	private static String mNodeID = null;

	/**
	 * Constructor for bootstrap code.
	 *
	 * @param pCCILogMonLoggerLookup CCI JNDI Name to lookup the logging service.
	 * @param pAlertonFailure Whether the system should alert to LogMon errors
	 * @param pSystemID The system ID to use for any / all message(s) logged
	 * @param pNodeID The node ID to use for any / all message(s) logged
	 */

	public LMS(String pCCILogMonLoggerLookup, boolean pAlertonFailure, String pSystemID,
		String pNodeID)
	{
		// Instanitate the own LogMonClientAPI

		mLogMonClientAPI = LogMonClientAPIFactory.getCCILogMonAPI(pCCILogMonLoggerLookup,
			pAlertonFailure);

		// Instantiate the owners for immediate use

		mSystemID = pSystemID;
		// The IDs and owners are static but set from the constructor, so a new LMS replaces them
		// for all existing instances.
		mNodeID = pNodeID;

		// All owners share the system and node IDs and differ only by component name. They stay
		// null until the first LMS is built.
		OWNER_JAVACONFIG = new LogMonOwner(pSystemID, pNodeID, "JavaConfig");
		OWNER_DBLAYER = new LogMonOwner(pSystemID, pNodeID, "DBLayer");
		OWNER_DBLAYERSQL = new LogMonOwner(pSystemID, pNodeID, "DBLayerSQL");
		OWNER_WEBMVC = new LogMonOwner(pSystemID, pNodeID, "WebMVC");
		OWNER_WEBMVCMODULES = new LogMonOwner(pSystemID, pNodeID, "WebMVCModules");
		OWNER_BASEBLL = new LogMonOwner(pSystemID, pNodeID, "DefaultBLL");
	}

	/**
	 * Returns the <code>LogMonClientAPI</code> that we directly use.
	 *
	 * @return The <code>LogMonClientAPI</code> that we use.
	 */

	public final LogMonClientAPI getClientAPI()
	{
		// Each instance keeps its own client API, unlike the static IDs and owners.
		return mLogMonClientAPI;
	}

	/**
	 * Returns the current system ID (to identify the owner of the log)
	 *
	 * @return The current system ID (to identify the owner of the log)
	 */

	public final String getSystemID()
	{
		// Static, so this returns the latest LMS's system ID, not necessarily this instance's;
		// getNodeID behaves the same.
		return mSystemID;
	}

	/**
	 * Returns the current node ID (to identify the owner of the log)
	 *
	 * @return The current node ID (to identify the owner of the log)
	 */

	public final String getNodeID()
	{
		return mNodeID;
	}

}
