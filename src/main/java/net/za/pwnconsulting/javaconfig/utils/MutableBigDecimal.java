package net.za.pwnconsulting.javaconfig.utils;

import java.math.BigDecimal;

/**
 * We use this class to enable the capability of referencing
 * a reference to a <code>BigDecimal</code>.
 *
 */
public class MutableBigDecimal
{
	/**
	 * May be null. The no-argument constructor leaves it unset, and getBigDecimal then returns
	 * null.
	 */
	private BigDecimal	mBigDecimal;


	/**
	 * Constructor which sets the value.
	 *
	 * @param pBigDecimal	The <code>BigDecimal</code> to set.
	 */
	public MutableBigDecimal(BigDecimal pBigDecimal)
	{
		mBigDecimal = pBigDecimal;
	}


	/**
	 * Constructor - nothing ever comes for free.
	 */
	public MutableBigDecimal()
	{
		mBigDecimal = null;
	}


	/**
	 * Get our <code>BigDecimal</code>'s value.
	 *
	 * @return The <code>BigDecimal</code>
	 */
	public BigDecimal getBigDecimal()
	{
		return mBigDecimal;
	}


	/**
	 * Set our <code>BigDecimal</code>'s value.
	 *
	 * @param pBigDecimal	The <code>BigDecimal</code> we want to set.
	 */
	public void setBigDecimal(BigDecimal pBigDecimal)
	{
		// Stores the reference as given. Null is accepted and clears the value.
		mBigDecimal = pBigDecimal;
	}
}
