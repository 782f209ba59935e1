/*
 * Describes one lock: its owner, name, type, granularity and the key of the locked object. It
 * writes itself out field by field through Externalizable. readExternal must read fields in the
 * same order writeExternal writes them, and both end with serialVersionUID as a trailing version
 * check.
 */
package net.za.pwnconsulting.javaconfig.concurrent.locking;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public class     Lock
				 implements Externalizable {
	private static final long serialVersionUID = -6216500395504398547L;

	/**
	 * Type and granularity are plain ints; the constructor and setters accept any value, not only
	 * these constants.
	 */
	public static final int LOCK_TYPE_SHARED = 0;
	public static final int LOCK_TYPE_EXCLUSIVE = 1;
	public static final int LOCK_TYPE_UPDATE = 2;

	public static final int LOCK_GRANULARITY_FINE = 0;
	public static final int LOCK_GRANULARITY_COARSE = 1;

	private String     mLockOwner;
	private String	   mLockName;
	private int		   mLockType;
	private int        mLockGranularity;
	private Object     mLockedObjectKey;

	/**
	 * Externalizable needs a public no-argument constructor to rebuild the object before
	 * readExternal runs.
	 */
	public Lock() {

	}

	public Lock(String pLockOwner, String pLockName, int pLockType, int pLockGranularity, Object pLockedObjectKey) {
		mLockOwner = pLockOwner;
		mLockName = pLockName;
		mLockType = pLockType;
		mLockGranularity = pLockGranularity;
		mLockedObjectKey = pLockedObjectKey;
	}

	public String getLockOwner() {
		return mLockOwner;
	}

	public void setLockOwner(String pLockOwner) {
		mLockOwner = pLockOwner;
	}

	public String getLockName() {
		return mLockName;
	}

	public void setLockName(String pLockName) {
		mLockName = pLockName;
	}

	public int getLockType() {
		return mLockType;
	}

	public void setLockType(int pLockType) {
		mLockType = pLockType;
	}

	public int getLockGranularity() {
		return mLockGranularity;
	}

	public void setLockGranularity(int pLockGranularity) {
		mLockGranularity = pLockGranularity;
	}

	public Object getLockedObjectKey() {
		return mLockedObjectKey;
	}

	public void setLockedObjectKey(Object pLockedObjectKey) {
		mLockedObjectKey = pLockedObjectKey;
	}

	/**
	 * writeUTF rejects null, so owner and name must be set before serializing. The key goes
	 * through writeObject and must be serializable or null.
	 */
	public void writeExternal(ObjectOutput pOut) throws IOException {
		pOut.writeUTF(mLockOwner);
		pOut.writeUTF(mLockName);
		pOut.writeInt(mLockType);
		pOut.writeInt(mLockGranularity);
		pOut.writeObject(mLockedObjectKey);
		pOut.writeLong(serialVersionUID);
	}

	public void readExternal(ObjectInput pIn) throws IOException, ClassNotFoundException {
		mLockOwner = pIn.readUTF();
		mLockName = pIn.readUTF();
		mLockType = pIn.readInt();
		mLockGranularity = pIn.readInt();
		mLockedObjectKey = pIn.readObject();

		// A stream written by a Lock with a different serialVersionUID fails here with an
		// IOException, after all the fields have already been read.
		long vUID = pIn.readLong();

		if (vUID != serialVersionUID)
			throw new IOException(
				"Class version mismatch - required Lock class having UID [" + 
	        	serialVersionUID + 
	        	"], but got [" + 
	        	vUID + 
	        	"]"
	        );
	}
}
