/*
 * Stand-in for DBLayer, the maker's separate database product, which is not part of JavaConfig.
 * The real DBLayer's locking properties of a batch; the stand-in runs every batch in one plain
 * JDBC transaction and keeps none of them.
 */
package net.za.pwnconsulting.dblayer.locking;

/**
 * Locking properties of a batch (not used by the stand-in).
 */
public class XLayerProperties
{
	/**
	 * Constructor for the default properties
	 */
	public XLayerProperties()
	{
	}

	/**
	 * Constructor
	 *
	 * @param pOption1 Not used by the stand-in
	 * @param pOption2 Not used by the stand-in
	 */
	public XLayerProperties(boolean pOption1, int pOption2)
	{
	}
}
