/*
 * Unchecked exception type with a message and an optional root cause, inheriting
 * RuntimeNestedException's stack-trace printing.
 */
package net.za.pwnconsulting.javaconfig.exceptions;

public class NotImplementedException extends RuntimeNestedException {
    public NotImplementedException(String pMessage) {
        super(pMessage);
    }

    public NotImplementedException(String pMessage, Throwable pRootCause) {
        super(pMessage, pRootCause);
    }
}
