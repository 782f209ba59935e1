package net.za.pwnconsulting.javaconfig.core;

/**
 * This interface contains some constants
 */

public interface JavaConfigConstants
{
	/**
	 * The version of JavaConfig
	 */

	String JAVACONFIG_VERSION = "1.1.146";

	/**
	 * The date time parameter name that we expect to find in the settings
	 */

	public static final String DATETIME_FORMAT = "DateTimeFormat";

	/**
	 * The application name used while it is not yet known
	 */

	public static final String APP_NAME_UNDEFINED = "__UNDEFINED__";
}
