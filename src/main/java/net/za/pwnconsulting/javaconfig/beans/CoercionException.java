package net.za.pwnconsulting.javaconfig.beans;

import net.za.pwnconsulting.javaconfig.exceptions.NestedException;

/**
 * A coercions exception
 */
public class CoercionException
        extends NestedException
{
    /**
     * Constructor
     * @param pMessage String
     */
    public CoercionException(String pMessage)
    {
        super(pMessage);
    }

    /**
     * Constructor
     * @param pMessage String
     * @param pRootCause Throwable
     */
    public CoercionException(String pMessage, Throwable pRootCause)
    {
        // Keeps pRootCause so the original conversion failure travels with the message.
        super(pMessage, pRootCause);
    }
}
