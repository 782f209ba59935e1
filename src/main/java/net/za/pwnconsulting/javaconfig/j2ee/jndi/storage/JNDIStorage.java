/*
 * Defines named storage of objects: save, transactional save into a caller's SQLBatch, fetch,
 * remove and existence checks by exact name. It also has prefix-based operations that enumerate
 * entries or find and remove those whose stored object equals a given one. HAJNDIStorage
 * implements it over a database table, and JNDIStorageFactory picks the implementation.
 */
package net.za.pwnconsulting.javaconfig.j2ee.jndi.storage;

import java.util.List;

import net.za.pwnconsulting.dblayer.trans.SQLBatch;
import net.za.pwnconsulting.javaconfig.exceptions.NoMatchFoundException;
import net.za.pwnconsulting.javaconfig.j2ee.jndi.JNDIException;

public interface JNDIStorage {

	void setObject(String pObjectToSaveName, Object pObjectToSave) throws JNDIException;

	/**
	 * In HAJNDIStorage this only queues statements in pSQLBatch; nothing is stored until the
	 * caller submits the batch.
	 */
	void setObjectTransacted(String pObjectToSaveName, Object pObjectToSave, SQLBatch pSQLBatch) throws JNDIException;

	void removeObject(String pObjectToRemoveName) throws JNDIException;

	Object getObject(String pObjectToRetrieveName) throws JNDIException, NoMatchFoundException;

	boolean exists(String pObjectToEnquireName) throws JNDIException;

	boolean existsObjectByContent(String pObjectToEnquireNameStartsWith, Object pObjectToFind) throws JNDIException;

	void removeAllObjects(String pObjectToRemoveNameStartsWith) throws JNDIException;

	@SuppressWarnings("unchecked")
	List enumerateObjects(String pObjectToEnquireNameStartsWith) throws JNDIException;

	void removeObjectByContent(String pObjectToRemoveNameStartsWith, Object pObjectToRemove) throws JNDIException;

	Object getObjectByContent(String pObjectToRetrieveNameStartsWith, Object pObjectToRetrieve) throws JNDIException, NoMatchFoundException;
}
