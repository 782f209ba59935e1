/*
 * Stand-in for DBLayer, the maker's separate database product, which is not part of JavaConfig.
 * What the statements of a transaction did.
 */
package net.za.pwnconsulting.dblayer.trans;

/**
 * What the statements of a transaction did.
 */
public class TransactionResult
{
	private int[] mUpdateCounts;

	/**
	 * Constructor
	 *
	 * @param pUpdateCounts The update count of each statement, in order
	 */
	public TransactionResult(int[] pUpdateCounts)
	{
		mUpdateCounts = pUpdateCounts;
	}

	/**
	 * Returns the update count of each statement, in order
	 *
	 * @return The update counts
	 */
	public int[] getUpdateCounts()
	{
		return mUpdateCounts;
	}
}
