/*
 * Stand-in for DBLayer, the maker's separate database product, which is not part of JavaConfig.
 * One SQL statement with its parameters. The real DBLayer takes further options with a statement;
 * the stand-in accepts them and runs every statement alike.
 */
package net.za.pwnconsulting.dblayer.trans;

/**
 * One SQL statement with its parameters.
 */
public class SQLStatement
{
	private String mSQL;
	private Object[] mParams;

	/**
	 * Constructor
	 *
	 * @param pSQL The SQL, with ? for each parameter
	 * @param pParams The parameters, in order (byte[] is bound as binary); null for none
	 * @param pOption An option of the real DBLayer, not used by the stand-in
	 */
	public SQLStatement(String pSQL, Object[] pParams, boolean pOption)
	{
		mSQL = pSQL;
		mParams = pParams;
	}

	/**
	 * Constructor with the further options of the real DBLayer, not used by the stand-in.
	 *
	 * @param pSQL The SQL, with ? for each parameter
	 * @param pParams The parameters, in order (byte[] is bound as binary); null for none
	 * @param pOption1 Not used by the stand-in
	 * @param pOption2 Not used by the stand-in
	 * @param pOption3 Not used by the stand-in
	 * @param pOption4 Not used by the stand-in
	 * @param pOption5 Not used by the stand-in
	 */
	public SQLStatement(String pSQL, Object[] pParams, boolean pOption1, String pOption2, boolean pOption3,
		String pOption4, boolean pOption5)
	{
		this(pSQL, pParams, pOption1);
	}

	/**
	 * Returns the SQL
	 *
	 * @return The SQL
	 */
	public String getSQL()
	{
		return mSQL;
	}

	/**
	 * Returns the parameters
	 *
	 * @return The parameters, or null
	 */
	public Object[] getParams()
	{
		return mParams;
	}
}
