/*
 * Stand-in for DBLayer, the maker's separate database product, which is not part of JavaConfig.
 * The error of the stand-in: unchecked, as DBLayer's own.
 */
package net.za.pwnconsulting.dblayer;

/**
 * Thrown when the database could not do what was asked.
 */
public class DBLayerException extends RuntimeException
{
	/**
	 * Constructor
	 *
	 * @param pMessage What went wrong
	 * @param pRootCause The underlying exception
	 */
	public DBLayerException(String pMessage, Throwable pRootCause)
	{
		super(pMessage, pRootCause);
	}
}
