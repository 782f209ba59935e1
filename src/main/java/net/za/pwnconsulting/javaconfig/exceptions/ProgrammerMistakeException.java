package net.za.pwnconsulting.javaconfig.exceptions;

/**
 * Indicates that someone, somewhere has made a mistake along the line.
 */
public class ProgrammerMistakeException extends RuntimeNestedException {
    /**
     * Unchecked. The root cause, if given, is printed in place of this exception's frames.
     */
    public ProgrammerMistakeException(String pMessage) {
        super(pMessage);
    }

    public ProgrammerMistakeException(String pMessage, Throwable pRootCause) {
        super(pMessage, pRootCause);
    }
}
