package net.za.pwnconsulting.javaconfig.core;

/**
 * This interface contains some constants
 */

public interface Constants
{
	/**
	 * The date time parameter name that we expect to find in the settings
	 */

	public static final String DATETIME_FORMAT = "DateTimeFormat";

	/**
	 * The application name used while it is not yet known
	 */

	public static final String APP_NAME_UNDEFINED = "__UNDEFINED__";
}
