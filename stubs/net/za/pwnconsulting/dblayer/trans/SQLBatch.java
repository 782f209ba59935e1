/*
 * Stand-in for DBLayer, the maker's separate database product, which is not part of JavaConfig.
 * The statements of one transaction on one pool.
 */
package net.za.pwnconsulting.dblayer.trans;

import java.util.ArrayList;
import java.util.List;

import net.za.pwnconsulting.dblayer.locking.XLayerProperties;

/**
 * The statements of one transaction on one pool, run in the order they were added.
 */
public class SQLBatch
{
	private String mPoolName;
	private List mSQLStatements = new ArrayList();

	/**
	 * Constructor
	 *
	 * @param pCritical Whether the real DBLayer treats the batch as critical (not used by the stand-in)
	 * @param pPoolName The pool to run the batch on
	 */
	public SQLBatch(boolean pCritical, String pPoolName)
	{
		mPoolName = pPoolName;
	}

	/**
	 * Constructor
	 *
	 * @param pCritical Whether the real DBLayer treats the batch as critical (not used by the stand-in)
	 * @param pPoolName The pool to run the batch on
	 * @param pXLayerProperties The locking properties of the real DBLayer (not used by the stand-in)
	 */
	public SQLBatch(boolean pCritical, String pPoolName, XLayerProperties pXLayerProperties)
	{
		this(pCritical, pPoolName);
	}

	/**
	 * Adds a statement to the end of the batch
	 *
	 * @param pSQLStatement The statement
	 */
	public void addSQLStatement(SQLStatement pSQLStatement)
	{
		mSQLStatements.add(pSQLStatement);
	}

	/**
	 * Returns the statements
	 *
	 * @return The statements, in order
	 */
	public List getSQLStatements()
	{
		return mSQLStatements;
	}

	/**
	 * Returns the pool name
	 *
	 * @return The pool name
	 */
	public String getPoolName()
	{
		return mPoolName;
	}
}
