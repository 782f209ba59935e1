/*
 * Unchecked exception thrown by AbstractBasicDAO when configuration, context lookup or saving
 * fails.
 */
package net.za.pwnconsulting.javaconfig.exceptions;

public class DAOException extends RuntimeNestedException {

    public DAOException(String pMessage) {
        super(pMessage);
    }

    public DAOException(String pMessage, Throwable pRootCause) {
        super(pMessage, pRootCause);
    }
}
