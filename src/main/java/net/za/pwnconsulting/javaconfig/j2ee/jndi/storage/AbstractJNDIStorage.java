/*
 * Base storage class giving each subclass a log4j logger named after its concrete class.
 */
package net.za.pwnconsulting.javaconfig.j2ee.jndi.storage;

import org.apache.log4j.Logger;

public abstract class AbstractJNDIStorage implements JNDIStorage {

    /**
     * The local logger.
     */
    protected final Logger mLogger = Logger.getLogger(getClass().getName());
}
