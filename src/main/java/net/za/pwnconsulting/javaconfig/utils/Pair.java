package net.za.pwnconsulting.javaconfig.utils;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * We use this class to simply return two values as a pair.
 *
 */
public class Pair implements Externalizable
{
	/**
	 * The version ID of this class.
	 */
	private static final long serialVersionUID = 5520352718081995624L;

	/**
	 * The internal data.
	 */
	private Object mValue1;
	/**
	 * There are no setters, so after construction the values change only through readExternal.
	 */
	private Object mValue2;


	/**
	 * No-argument constructor so that we can be externalized.
	 */
	public Pair()
	{
	}


	public Pair(Object pValue1, Object pValue2)
	{
		mValue1 = pValue1;
		mValue2 = pValue2;
	}


	/**
	 * Return the first value.
	 */
	public Object getValue1()
	{
		return mValue1;
	}


	/**
	 * Return the second value.
	 */
	public Object getValue2()
	{
		return mValue2;
	}


	/**
	 * Return a readable <code>String</code> representation of the object.
	 *
	 * @return The stringified version.
	 */
	public String toString()
	{
		StringBuffer vRes = new StringBuffer();

		vRes.append("Value1: " + getValue1() + ", Value2: " + getValue2());

		return vRes.toString();
	}


	/**
	 * Externalize this class into a stream.
	 *
	 * @param pOut The stream to write to.
	 * @throws IOException Freak IO error.
	 */
	public void writeExternal(ObjectOutput pOut) throws IOException
	{
		// The layout is value1, value2, then the version ID, matching the reads in readExternal.
		// Change both together.
		pOut.writeObject(mValue1);
		pOut.writeObject(mValue2);

		pOut.writeLong(serialVersionUID);
	}


	/**
	 * Internalize this class from a stream.
	 *
	 * @param pIn The stream to read from.
	 * @throws IOException Freak IO error.
	 * @throws ClassNotFoundException	A class was not found when the object was being de-serialized.
	 */
	public void readExternal(ObjectInput pIn) throws IOException, ClassNotFoundException
	{
		mValue1 = pIn.readObject();
		mValue2 = pIn.readObject();

		long vUID = pIn.readLong();

		// Rejects a stream whose trailing ID differs from this class's serialVersionUID. Both
		// values have already been read by then.
		if (vUID != serialVersionUID)
		{
	 		throw new IOException("Class version mismatch - " + "required Pair class having UID [" +  serialVersionUID + "], but got [" + vUID + "]");
		}
	}
}
