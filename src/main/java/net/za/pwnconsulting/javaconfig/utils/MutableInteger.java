package net.za.pwnconsulting.javaconfig.utils;

/**
 * We use this class to enable the capability of referencing
 * a reference to an integer.
 *
 */
public class MutableInteger
{
	private Integer	mInteger;


	/**
	 * Constructor which sets the value.
	 *
	 * @param pInteger	The <code>int</code> to set.
	 */
	public MutableInteger(int pInteger)
	{
		mInteger = new Integer(pInteger);
	}


	/**
	 * Constructor - nothing ever comes for free.
	 */
	public MutableInteger()
	{
		mInteger = null;
	}


	/**
	 * Get our <code>int</code>'s value.
	 *
	 * @return The <code>int</code>
	 */
	public Integer getInteger()
	{
		return mInteger;
	}


	/**
	 * Set our <code>int</code>'s value.
	 *
	 * @param pInteger	The <code>int</code> we want to set.
	 */
	public void setInteger(int pInteger)
	{
		mInteger = new Integer(pInteger);
	}


	/**
	 * Increment our value.
	 */
	public void inc()
	{
		// inc, add and dec all unbox, so each throws NullPointerException while no value is set.
		// The int arithmetic wraps silently: MAX_VALUE plus 1 gives MIN_VALUE.
		mInteger = new Integer(mInteger.intValue() + 1);
	}


	/**
	 * Add a value to our int.
	 *
	 * @param pAmount	The amount to add
	 */
	public void add(int pAmount)
	{
		mInteger = new Integer(mInteger.intValue() + pAmount);
	}


	/**
	 * Decrement our value.
	 */
	public void dec()
	{
		mInteger = new Integer(mInteger.intValue() - 1);
	}
}
