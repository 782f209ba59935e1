package net.za.pwnconsulting.javaconfig.utils.xml;

import net.za.pwnconsulting.javaconfig.exceptions.RuntimeNestedException;

/**
 * Raised when a workflow is in an invalid or unexpected state.
 * 
 *
 */
public class InvalidStateException extends RuntimeNestedException {

    /**
     * Construct the exception with a message
     * @param pMessage A description of why this exception is being raised
     */
    public InvalidStateException(String pMessage) {
        // Carries only a message, with no cause attached.
        super(pMessage);
    }

    /**
     * Construct the exception with a root cause.
     * @param pMessage A description of why this exception is being raised
     * @param pRootCause The reason why we must throw this exception
     */
    public InvalidStateException(String pMessage, Throwable pRootCause) {
        // Keeps the underlying failure as the cause alongside the message.
        super(pMessage, pRootCause);
    }
}
