package net.za.pwnconsulting.javaconfig.exceptions;

/**
 * The default exception that a BLL will throw.
 */
public class BLLException extends RuntimeNestedException {
    /**
     * Unchecked. pRootCause is kept as the root cause and printed with this exception.
     */
    public BLLException(String pMessage) {
        super(pMessage);
    }

    public BLLException(String pMessage, Throwable pRootCause) {
        super(pMessage, pRootCause);
    }
}
