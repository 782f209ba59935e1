package net.za.pwnconsulting.javaconfig.exceptions;

/**
 * The "Shit went wrong, but was fine a few nanoseconds back" exception.
 */
public class InternalConsistencyException extends RuntimeNestedException {
    /**
     * Unchecked. The root cause, if given, replaces this exception's own frames in printed traces.
     */
    public InternalConsistencyException(String pMessage) {
        super(pMessage);
    }
    public InternalConsistencyException(String pMessage, Throwable pRootCause) {
        super(pMessage, pRootCause);
    }
}
