package net.za.pwnconsulting.javaconfig.utils;

/**
 * We use this class to enable the capability of referencing
 * a reference to a boolean.
 *
 */
public class MutableBoolean
{
	/**
	 * Boxed so that null can mean not set. getBoolean returns null after the no-argument
	 * constructor, so callers that unbox must check first.
	 */
	private Boolean	mBoolean;


	/**
	 * Constructor which sets the value.
	 *
	 * @param pBoolean	The <code>boolean</code> to set.
	 */
	public MutableBoolean(boolean pBoolean)
	{
		mBoolean = new Boolean(pBoolean);
	}


	/**
	 * Constructor - nothing ever comes for free.
	 */
	public MutableBoolean()
	{
		mBoolean = null;
	}


	/**
	 * Get our <code>boolean</code>'s value.
	 *
	 * @return The <code>boolean</code>
	 */
	public Boolean getBoolean()
	{
		return mBoolean;
	}


	/**
	 * Set our <code>boolean</code>'s value.
	 *
	 * @param pBoolean	The <code>boolean</code> we want to set.
	 */
	public void setBoolean(boolean pBoolean)
	{
		mBoolean = new Boolean(pBoolean);
	}
}
