/*
 * Keeps named objects in one static, synchronized TreeMap, so every instance in the JVM sees the
 * same store. Single puts, removes and lookups go straight to the map. The prefix and content
 * queries all go through findObjects, which copies the matching (name, object) pairs into a new
 * list while holding the map's lock. The remove methods then delete each name in that list.
 * Transacted saving is not supported and throws UnsupportedOperationException.
 */
package net.za.pwnconsulting.javaconfig.j2ee.jndi.storage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.za.pwnconsulting.dblayer.trans.SQLBatch;
import net.za.pwnconsulting.javaconfig.exceptions.NoMatchFoundException;
import net.za.pwnconsulting.javaconfig.j2ee.jndi.JNDIException;
import net.za.pwnconsulting.javaconfig.utils.Pair;

/**
 * This class will be used when the application is running on its own (J2SE), storing the objects in
 * this JVM's memory, shared by every instance.
 */
public class LAJNDIStorage extends AbstractJNDIStorage {
	/**
	 * The TreeMap sorts names in natural String order, so a null name throws NullPointerException.
	 * Each query returns its matches in name order.
	 */
	private static final Map mObjects = Collections.synchronizedMap(new TreeMap());

	public void setObject(String pObjectToSaveName, Object pObjectToSave) throws JNDIException {
		mObjects.put(pObjectToSaveName, pObjectToSave);
	}

	public void setObjectTransacted(String pObjectToSaveName, Object pObjectToSave, SQLBatch pSQLBatch) throws JNDIException {
		throw new UnsupportedOperationException("Method not applicable for J2SE");
	}

	public void removeObject(String pObjectToRemoveName) throws JNDIException {
		mObjects.remove(pObjectToRemoveName);
	}

	public Object getObject(String pObjectToRetrieveName) throws JNDIException, NoMatchFoundException {
		// Locking the map makes containsKey and get one step, so no removal can fall between them;
		// a stored null value is returned as null.
		synchronized (mObjects) {
			if (!mObjects.containsKey(pObjectToRetrieveName)) {
				throw new NoMatchFoundException("The object [" + pObjectToRetrieveName + "] does not exist in the storage area");
			}
			return mObjects.get(pObjectToRetrieveName);
		}
	}

	public boolean exists(String pObjectToEnquireName) throws JNDIException {
		return mObjects.containsKey(pObjectToEnquireName);
	}

	public boolean existsObjectByContent(String pObjectToEnquireNameStartsWith, Object pObjectToFind) throws JNDIException {
		return !findObjects(pObjectToEnquireNameStartsWith, true, pObjectToFind).isEmpty();
	}

	public void removeAllObjects(String pObjectToRemoveNameStartsWith) throws JNDIException {
		// An empty prefix matches every name, so removeAllObjects("") empties the whole store.
		// Objects added after findObjects returns are not removed.
		removeObjects(findObjects(pObjectToRemoveNameStartsWith, false, null));
	}

	public List enumerateObjects(String pObjectToEnquireNameStartsWith) throws JNDIException {
		return findObjects(pObjectToEnquireNameStartsWith, false, null);
	}

	public void removeObjectByContent(String pObjectToRemoveNameStartsWith, Object pObjectToRemove) throws JNDIException {
		removeObjects(findObjects(pObjectToRemoveNameStartsWith, true, pObjectToRemove));
	}

	public Object getObjectByContent(String pObjectToRetrieveNameStartsWith, Object pObjectToRetrieve) throws JNDIException, NoMatchFoundException {
		List vFound = findObjects(pObjectToRetrieveNameStartsWith, true, pObjectToRetrieve);

		if (vFound.isEmpty()) {
			throw new NoMatchFoundException("The object [" + pObjectToRetrieveNameStartsWith + "] does not exist in the storage area");
		}
		// Names "a.2" and "a.1" with equal values both match; index 0 is "a.1", the smaller name.
		return ((Pair) vFound.get(0)).getValue2();
	}

	/**
	 * Returns a Pair (name, object) for each object whose name starts with the prefix and, when
	 * pByContent, that equals pContent (a null pContent matches nothing).
	 */
	private List findObjects(String pNameStartsWith, boolean pByContent, Object pContent) {
		List vFound = new ArrayList();

		synchronized (mObjects) {
			Iterator vI = mObjects.entrySet().iterator();

			while (vI.hasNext()) {
				Map.Entry vEntry = (Map.Entry) vI.next();

				// A null prefix throws NullPointerException from startsWith, even when the store
				// is empty.
				if (((String) vEntry.getKey()).startsWith(pNameStartsWith)
						&& (!pByContent || (pContent != null && pContent.equals(vEntry.getValue())))) {
					vFound.add(new Pair(vEntry.getKey(), vEntry.getValue()));
				}
			}
		}
		return vFound;
	}

	private void removeObjects(List pPairs) {
		for (int i = 0; i < pPairs.size(); i++) {
			mObjects.remove(((Pair) pPairs.get(i)).getValue1());
		}
	}
}
