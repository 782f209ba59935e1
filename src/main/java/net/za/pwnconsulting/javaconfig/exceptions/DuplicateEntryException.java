/*
 * Unchecked exception type taking a message and an optional root cause, stored and printed by
 * RuntimeNestedException.
 */
package net.za.pwnconsulting.javaconfig.exceptions;

public class DuplicateEntryException extends RuntimeNestedException {

    public DuplicateEntryException(String pMessage) {
        super(pMessage);
    }

    public DuplicateEntryException(String pMessage, Throwable pRootCause) {
        super(pMessage, pRootCause);
    }
}
