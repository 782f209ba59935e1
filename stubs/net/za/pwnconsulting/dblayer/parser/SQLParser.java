/*
 * Stand-in for DBLayer, the maker's separate database product, which is not part of JavaConfig.
 * Fills the "in ()" of a statement with literal values.
 */
package net.za.pwnconsulting.dblayer.parser;

/**
 * SQL helpers.
 */
public class SQLParser
{
	/**
	 * Fills the first "in ()" of the SQL with the values as quoted literals. With no values it
	 * becomes "in (null)", which runs and matches nothing.
	 *
	 * @param pSQL The SQL holding "in ()"
	 * @param pValues The values
	 * @return The SQL with the values filled in
	 */
	public static String expandIn(String pSQL, Object[] pValues)
	{
		StringBuffer vValues = new StringBuffer();

		for (int i = 0; i < pValues.length; i++)
		{
			vValues.append(i > 0 ? "," : "").append("'").append(pValues[i].toString().replaceAll("'", "''")).append("'");
		}

		int vPos = pSQL.indexOf("in ()");

		return pSQL.substring(0, vPos) + "in (" + (pValues.length > 0 ? vValues.toString() : "null") + ")" +
			pSQL.substring(vPos + 5);
	}
}
