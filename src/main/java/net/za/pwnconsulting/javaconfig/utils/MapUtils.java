package net.za.pwnconsulting.javaconfig.utils;

import java.util.Map;

/**
 * Reads checked values out of a <code>Map</code>, such as a database row.
 */
public class MapUtils
{
	/**
	 * Returns a value of the map.
	 *
	 * @param pMap The map
	 * @param pKey The key of the value
	 * @param pType The type the value must be of
	 * @param pMandatory Whether the value must be present
	 * @return The value, or null when it is absent and not mandatory
	 * @throws MapCheckException If the value is mandatory and absent, or not of the type given
	 */
	public static Object getMapValue(Map pMap, String pKey, Class pType, boolean pMandatory)
	{
		Object vValue = pMap.get(pKey);

		if (vValue == null)
		{
			if (pMandatory)
			{
				throw new MapCheckException("The mandatory value [" + pKey + "] is missing");
			}

			return null;
		}

		if (!pType.isInstance(vValue))
		{
			throw new MapCheckException("The value [" + pKey + "] is of type [" + vValue.getClass().getName() +
				"], not [" + pType.getName() + "]");
		}

		return vValue;
	}

	/**
	 * Returns a value of the map as a string.
	 *
	 * @param pMap The map
	 * @param pKey The key of the value
	 * @param pMandatory Whether the value must be present
	 * @return The value as a string, or null when it is absent and not mandatory
	 * @throws MapCheckException If the value is mandatory and absent
	 */
	public static String getMapValueAsString(Map pMap, String pKey, boolean pMandatory)
	{
		Object vValue = getMapValue(pMap, pKey, Object.class, pMandatory);

		return (vValue == null) ? null : vValue.toString();
	}

	/**
	 * Returns a value of the map as an int.
	 *
	 * @param pMap The map
	 * @param pKey The key of the value
	 * @return The value: a Number, or a numeric string
	 * @throws MapCheckException If the value is absent or not a number
	 */
	public static int getMapValueAsInteger(Map pMap, String pKey)
	{
		Object vValue = getMapValue(pMap, pKey, Object.class, true);

		if (vValue instanceof Number)
		{
			return ((Number) vValue).intValue();
		}

		try
		{
			return Integer.parseInt(vValue.toString().trim());
		}
		catch (NumberFormatException e)
		{
			throw new MapCheckException("The value [" + pKey + "] is not a number: " + vValue, e);
		}
	}
}
