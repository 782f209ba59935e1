/*
 * Unchecked exception type with a message and an optional root cause, which RuntimeNestedException
 * stores and prints.
 */
package net.za.pwnconsulting.javaconfig.exceptions;

public class RuntimeFailureException extends RuntimeNestedException {

    public RuntimeFailureException(String pMessage) {
        super(pMessage);
    }

    public RuntimeFailureException(String pMessage, Throwable pRootCause) {
        super(pMessage, pRootCause);
    }
}
