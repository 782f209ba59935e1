package net.za.pwnconsulting.javaconfig.beans;

import net.za.pwnconsulting.javaconfig.exceptions.RuntimeNestedException;

/**
 * A bean factory exception
 */
public class BeanFactoryException
        extends RuntimeNestedException
{
    /**
     * Constructor
     * @param pMessage
     */
    public BeanFactoryException(String pMessage)
    {
        super(pMessage);
    }

    /**
     * Constructor
     * @param pMessage
     * @param pRootCause
     */
    public BeanFactoryException(String pMessage,
                                Throwable pRootCause)
    {
        // Keeps pRootCause with the message so the underlying failure is reported alongside it.
        super(pMessage, pRootCause);
    }
}
