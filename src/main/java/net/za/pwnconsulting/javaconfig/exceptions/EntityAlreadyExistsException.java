package net.za.pwnconsulting.javaconfig.exceptions;

/**
 * Indicates that an entity insert has been prevented due to the entity already existing.
 */
public class EntityAlreadyExistsException extends NestedException {
    /**
     * Checked, unlike most exceptions here, so callers must catch or declare it.
     */
    public EntityAlreadyExistsException(String pMessage) {
        super(pMessage);
    }
    public EntityAlreadyExistsException(String pMessage, Throwable pRootCause) {
        super(pMessage, pRootCause);
    }
}
