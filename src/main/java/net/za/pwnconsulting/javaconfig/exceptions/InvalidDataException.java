/*
 * Unchecked exception holding only a message; it extends RuntimeException directly, without
 * root-cause support.
 */
package net.za.pwnconsulting.javaconfig.exceptions;

public class InvalidDataException extends RuntimeException {
    public InvalidDataException(String pMessage) {
        super(pMessage);
    }
}
