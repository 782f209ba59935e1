package net.za.pwnconsulting.javaconfig.exceptions;

/**
 * Indicates that no record matched the filter provided.
 */
public class NoMatchFoundException extends Exception {
    /**
     * Checked, with a message only; it carries no cause.
     */
    public NoMatchFoundException(String pMessage) {
        super(pMessage);
    }
}
