package net.za.pwnconsulting.javaconfig.utils;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * Like the Pair object, but modifiable.
 *
 */
public class MutablePair implements Externalizable
{
	/**
	 * The version ID of this class.
	 */
	private static final long serialVersionUID = 3641275099178480369L;

	/**
	 * The internal data.
	 */
	private Object mValue1;
	private Object mValue2;


	/**
	 * Constructor.
	 *
	 * @param pValue1 The first value.
	 * @param pValue2 The second value.
	 */
	public MutablePair(Object pValue1, Object pValue2)
	{
		// Values are held by reference, not copied.
		mValue1 = pValue1;
		mValue2 = pValue2;
	}


	/**
	 * No-argument constructor so that we can be externalized.
	 */
	public MutablePair()
	{
	}


	/**
	 * Return the first value.
	 */
	public Object getValue1()
	{
		return mValue1;
	}


	/**
	 * Set the first value.
	 */
	public void setValue1(Object pValue1)
	{
		mValue1 = pValue1;
	}


	/**
	 * Return the second value.
	 */
	public Object getValue2()
	{
		return mValue2;
	}


	/**
	 * Set the second value.
	 */
	public void setValue2(Object pValue2)
	{
		mValue2 = pValue2;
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
		// The stream layout is value1, value2, then the version ID. readExternal reads in exactly
		// this order, so the two must change together. Both values must be serializable, or
		// writeObject throws NotSerializableException.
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

		// The trailing ID rejects data written with a different serialVersionUID. Both fields are
		// already assigned when this check throws.
		if (vUID != serialVersionUID)
		{
	 		throw new IOException("Class version mismatch - " + "required MutablePair class having UID [" +  serialVersionUID + "], but got [" + vUID + "]");
		}
	}
}
