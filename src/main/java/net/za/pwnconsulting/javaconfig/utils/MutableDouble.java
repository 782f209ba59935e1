package net.za.pwnconsulting.javaconfig.utils;

/**
 * We use this class to enable the capability of referencing
 * a reference to a double.
 *
 */
public class MutableDouble
{
	/**
	 * Null until a value is set.
	 */
	private Double	mDouble;


	/**
	 * Constructor which sets the value.
	 *
	 * @param pDouble	The <code>double</code> to set.
	 */
	public MutableDouble(double pDouble)
	{
		mDouble = new Double(pDouble);
	}


	/**
	 * Constructor - nothing ever comes for free.
	 */
	public MutableDouble()
	{
		mDouble = null;
	}


	/**
	 * Get our <code>double</code>'s value.
	 *
	 * @return The <code>double</code>
	 */
	public Double getDouble()
	{
		return mDouble;
	}


	/**
	 * Set our <code>double</code>'s value.
	 *
	 * @param pDouble	The <code>double</code> we want to set.
	 */
	public void setDouble(double pDouble)
	{
		mDouble = new Double(pDouble);
	}


	/**
	 * Add a value to our double.
	 *
	 * @param pAmount	The amount to add
	 */
	public void add(double pAmount)
	{
		// Unboxes the current value, so this throws NullPointerException if nothing has been set,
		// as after the no-argument constructor.
		mDouble = new Double(mDouble.doubleValue() + pAmount);
	}
}
