/*
 * Unchecked exception type holding a message and an optional root cause handled by
 * RuntimeNestedException.
 */
package net.za.pwnconsulting.javaconfig.exceptions;

public class AccessDeniedException extends RuntimeNestedException {

    public AccessDeniedException(String pMessage) {
        super(pMessage);
    }

    public AccessDeniedException(String pMessage, Throwable pRootCause) {
        super(pMessage, pRootCause);
    }
}
