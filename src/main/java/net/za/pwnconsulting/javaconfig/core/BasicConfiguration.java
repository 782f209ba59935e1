package net.za.pwnconsulting.javaconfig.core;

import java.net.InetAddress;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import net.za.pwnconsulting.javaconfig.security.Privilege;
import net.za.pwnconsulting.javaconfig.security.Privileges;
import net.za.pwnconsulting.javaconfig.security.Role;
import net.za.pwnconsulting.javaconfig.security.Roles;
import net.za.pwnconsulting.javaconfig.utils.Utils;

import org.apache.log4j.PropertyConfigurator;
import org.dom4j.Document;

/**
 * Reads the common head of a j2ee-app document in a fixed order: version, logger, application
 * name, privileges, roles, then the bean factory. The logger must be set up before anything below
 * it logs.
 */
public class BasicConfiguration extends AbstractConfiguration
{
	// The list of roles pertaining to the app
	protected Roles mRoles = new Roles();

	// The list of privileges pertaining to the app
	protected Privileges mPrivileges = new Privileges();

	// The application's name
	protected String mAppName = Constants.APP_NAME_UNDEFINED;

	// The JNDI name of the LogMon logger, if we're operating with it
	private String mLogMonJNDIName;

	// Needed to enable or disable the alerting feature on LogMon
	private boolean mFailOnError;

	/** The document type supported by this implementation of the AbstractConfiguration */
	public static final String XML_DOCUMENT_NAME = "j2ee-app";

	/** The version of the document that this implementation of the AbstractConfiguration uses */
	private static final String XML_DOCUMENT_VERSION = "2.0";

	/** Some strings that we use to indicate we should use the current hostname / ip */
	private static final String CURRENT_HOST_NAME = "${CurrentHostName}";
	/**
	 * Both placeholders are matched only against the whole nodeid value, never inside a longer
	 * string.
	 */
	private static final String CURRENT_IP = "${CurrentIP}";

	/**
	 * Initialises the common portion of the configuration.
	 * 
	 * @param pDocument The configuration file
	 * @throws ConfigurationException Thrown if a problem occurs.
	 */

	protected void initConfig(Document pDocument) throws ConfigurationException
	{
		// Everything thrown below, including this method's own ConfigurationExceptions, is
		// rethrown with an "Internal Error loading the configuration" prefix.
		try
		{
			// Verify document version is correct

			String vVersionS = pDocument.valueOf("/" + XML_DOCUMENT_NAME + "/@version");

			// A missing or empty version attribute is rejected before Float.parseFloat sees it.
			if (vVersionS == null || vVersionS.equals(""))
			{
				throw new ConfigurationException("The XML configuration document does not contain " +
					"a valid version for the application");
			}

			// A non-numeric version throws NumberFormatException, which the outer catch wraps.
			float vVersion = Float.parseFloat(vVersionS);

			// With XML_DOCUMENT_VERSION "2.0", anything above 2.0 fails here and anything with
			// integer part below 2 fails below. So only 2.0 is accepted, in any spelling such as
			// "2" or "2.00"; "2.1" and "1.9" are both refused.
			if (vVersion > Float.parseFloat(XML_DOCUMENT_VERSION))
			{
				throw new ConfigurationException("Your j2ee-app.xml file is at a newer version [" +
					vVersionS + "], it should be at version [" + XML_DOCUMENT_VERSION +
						"] or lower for this release of JavaConfig");
			}
			else if ((int) vVersion < (int) Float.parseFloat(XML_DOCUMENT_VERSION))
			{
				throw new ConfigurationException("Your j2ee-app.xml file is at an older major" +
					" version [" + vVersionS + "], it should be at version [" +
						XML_DOCUMENT_VERSION + "] " + "or newer for this release of JavaConfig");
			}

			/*
			 * Determine whether we're using log4j, and if so, init it. If we're using LogMon, init
			 * the LMS. Otherwise if neither is defined, error out (throw an exception).
			 */

			if (pDocument.selectSingleNode("/" + XML_DOCUMENT_NAME + "/global/logger/log4jlogger") != null)
			{
				// We're using log4j

				String vLogFilePath = pDocument.valueOf("/j2ee-app/global/logger/log4jlogger/@configfile_path");

				if (vLogFilePath == null || vLogFilePath.equals(""))
				{
					throw new ConfigurationException("The XML configuration document does not " +
						"contain a valid path to the log4j logger configuration file");
				}

				// Class.getResource resolves a relative path against this class's package; a
				// leading "/" starts at the classpath root.
				URL vURL = getClass().getResource(vLogFilePath);

				if (vURL == null)
				{
					throw new ConfigurationException("The XML configuration document contains a " +
						"path to the log4j logger configuration file that does not exist");
				}

				// log4j is configured before BasicLogger is initialised, so the first log call
				// already uses the file's settings.
				PropertyConfigurator.configure(vURL);

				// Passing null selects the log4j path in BasicLogger. Every logger branch must
				// init BasicLogger or throw, because getBasicLogger below fails otherwise.
				new BasicLogger().init(null);
			}
			else if (pDocument.selectSingleNode("/" + XML_DOCUMENT_NAME +
						"/global/logger/LogMonlogger") != null)
			{
				// We're using LogMon

				mLogMonJNDIName = pDocument.valueOf("/" + XML_DOCUMENT_NAME +
					"/global/logger/LogMonlogger/@jndi_name");

				String vLogMonSystemID = pDocument.valueOf("/" + XML_DOCUMENT_NAME +
					"/global/logger/LogMonlogger/@systemid");

				String vLogMonNodeID = pDocument.valueOf("/" + XML_DOCUMENT_NAME +
					"/global/logger/LogMonlogger/@nodeid");

				// Boolean(String) is true only for "true", ignoring case; a missing attribute
				// gives false.
				mFailOnError = new Boolean(pDocument.valueOf("/" + XML_DOCUMENT_NAME +
					"/global/logger/LogMonlogger/@fail_on_error")).booleanValue();

				if (mLogMonJNDIName == null || mLogMonJNDIName.equals(""))
				{
					throw new ConfigurationException("The XML configuration document does not " +
						"contain a valid JNDI name for the LogMon logger");
				}

				if (vLogMonSystemID == null || vLogMonSystemID.equals(""))
				{
					throw new ConfigurationException("The XML configuration document does not " +
						"contain a valid systemid for the LogMon logger");
				}

				if (vLogMonNodeID == null || vLogMonNodeID.equals(""))
				{
					throw new ConfigurationException("The XML configuration document does not " +
						"contain a valid nodeid for the LogMon logger");
				}

				// Replace the placeholders with the current host name or IP
				if (vLogMonNodeID.equals(CURRENT_HOST_NAME))
				{
					try
					{
						// The canonical name can involve a reverse lookup and may come back as the
						// address text if none is found.
						vLogMonNodeID = InetAddress.getLocalHost().getCanonicalHostName();
					}
					catch (UnknownHostException e)
					{
						throw new ConfigurationException("Could not determine the current machine's host name: " +
							e.getMessage(), e);
					}
				}
				else
				if (vLogMonNodeID.equals(CURRENT_IP))
				{
					try
					{
						vLogMonNodeID = InetAddress.getLocalHost().getHostAddress();
					}
					catch (UnknownHostException e)
					{
						throw new ConfigurationException("Could not determine the current machine's host address: " +
							e.getMessage(), e);
					}
				}

				// Building an LMS also sets its static owners, including OWNER_JAVACONFIG used
				// from here on.
				mLogMonLogger = new LMS(mLogMonJNDIName, mFailOnError, vLogMonSystemID, vLogMonNodeID);

				new BasicLogger().init(mLogMonLogger);
			}
			else
			{
				// Neither ...
				throw new ConfigurationException("The XML configuration document does not contain " +
					"a valid logger definition");
			}

			// Under log4j LMS.OWNER_JAVACONFIG can still be null; BasicLogger ignores the owner on
			// that path.
			BasicLogger.getBasicLogger().info(mLogger, LMS.OWNER_JAVACONFIG, "Loading JavaConfig...");

			// Load application name

			mAppName = pDocument.valueOf("/j2ee-app/@app_name");

			if (mAppName == null || mAppName.equals(""))
			{
				throw new ConfigurationException("The XML configuration document does not contain " +
					"a valid name for the application");
			}

			// Load priviliges and roles

			BasicLogger.getBasicLogger().info(mLogger, LMS.OWNER_JAVACONFIG, "Reading security node...");

			// Privileges are optional. XPath positions start at 1, hence the 1-based loop.
			if (pDocument.selectSingleNode("/" + XML_DOCUMENT_NAME + "/security/privileges") != null)
			{
				int vCnt = Utils.getInt(pDocument.valueOf("count(/" + XML_DOCUMENT_NAME +
					"/security/privileges/privilege)"));

				for (int i = 1; i <= vCnt; i++)
				{
					String vPrivilegeName = pDocument.valueOf("/j2ee-app/security/privileges/" +
						"privilege[" + i + "]/@name");

					String vPrivilegeValue = pDocument.valueOf("/j2ee-app/security/privileges/" +
						"privilege[" + i + "]/@value");

					// A non-integer privilege value throws NumberFormatException, wrapped by the
					// outer catch.
					mPrivileges.addPrivilege(new Privilege(vPrivilegeName,
						Integer.parseInt(vPrivilegeValue)));
				}
			}

			// Roles must come after privileges, because each role's privilege_name entries are
			// looked up in mPrivileges by name.
			if (pDocument.selectSingleNode("/" + XML_DOCUMENT_NAME + "/security/roles") != null)
			{
				int vCnt = Utils.getInt(pDocument.valueOf("count(/" + XML_DOCUMENT_NAME +
					"/security/roles/role)"));

				for (int i = 1; i <= vCnt; i++)
				{
					String vRoleName = pDocument.valueOf("/j2ee-app/security/roles/role[" + i + "]/@name");

					// Checked first so a bad id gives an error naming the role, not a bare parse
					// failure.
					if (!Utils.isValidInteger(pDocument.valueOf("/j2ee-app/security/roles/role[" + i + "]/@unique-id")))
					{
						throw new ConfigurationException("Invalid role ID for role [" + vRoleName +
							"] - must be an integer");
					}

					int vRoleID = Utils.getInt(pDocument.valueOf("/j2ee-app/security/roles/role[" +
						i + "]/@unique-id"));

					boolean vVisible = Utils.getBool(pDocument.valueOf("/j2ee-app/security/roles/" +
						"role[" + i + "]/@visible"));

					List vPrivileges = new ArrayList();

					int vCnt2 = Utils.getInt(pDocument.valueOf("count(/j2ee-app/security/roles/" +
						"role[" + i + "]/privilege_name)"));

					for (int j = 1; j <= vCnt2; j++)
					{
						String vRolePrivilege = pDocument.valueOf("/j2ee-app/security/roles/" +
							"role[" + i + "]/privilege_name[" + j + "]");

						vPrivileges.add(mPrivileges.getPrivilegeByName(vRolePrivilege));
					}

					// A role with no privileges is still added; it only triggers the warning.
					mRoles.addRole(new Role(vRoleName, vRoleID, vVisible, vPrivileges));

					if (vPrivileges.size() <= 0)
					{
						BasicLogger.getBasicLogger().warn(mLogger, LMS.OWNER_JAVACONFIG, "No privileges are defined for " +
							"role [" + vRoleName + "] - this might be an oversight");
					}
				}
			}

			// The bean factory is initialised last, once logging, name and security data are in
			// place.
			BasicLogger.getBasicLogger().info(mLogger, LMS.OWNER_JAVACONFIG, "Asking subclasses to continue parsing config file...");

			// Get all the beans ready
			mBeanFactory.init();
		}
		catch (Exception e)
		{
			// Wrap everything in a [sub]ConfigurationException
			throw new ConfigurationException("Internal Error loading the configuration: " +
				e.getMessage(), e);
		}
	}

	/**
	 * Sets the document name
	 */

	protected void setDocumentName()
	{
		mDocumentName = XML_DOCUMENT_NAME;
	}

	/**
	 * Returns the roles
	 * 
	 * @return The roles
	 */

	public Roles getRoles()
	{
		return mRoles;
	}

	/**
	 * Returns the privileges
	 * 
	 * @return The privileges
	 */

	public Privileges getPrivileges()
	{
		return mPrivileges;
	}

	/**
	 * Returns the application name
	 * 
	 * @return The application name
	 */

	public String getAppName()
	{
		return mAppName;
	}

	/**
	 * Returns the LogMon JNDI Name
	 * 
	 * @return The LogMon JNDI name
	 */

	public String getLogMonJNDIName()
	{
		return mLogMonJNDIName;
	}

	/**
	 * Returns whether the LogMon logger is setup to alert on error
	 * 
	 * @return Whether the LogMon logger is setup to alert on error
	 */

	public boolean isFailOnError()
	{
		return mFailOnError;
	}
}
