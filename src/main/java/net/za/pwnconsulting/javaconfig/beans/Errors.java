package net.za.pwnconsulting.javaconfig.beans;

import java.util.Map;

/**
 * Errors object, used to work with errors and warnings against bean property fields
 */
public interface Errors
{
    /**
     * Add an error message to the list of errors against the specified property name
     * @param pFieldName Property name to associate the error with
     * @param pErrorCode An error code that represents the error abstractly i.e. a custom status code
     * @param pErrorMessage The actual error message
     */
    void rejectValue(String pFieldName,
                     String pErrorCode,
                     String pErrorMessage);

    /**
     * Add an warning message to the list of warnings against the specified property name
     * @param pFieldName Property name to associate the warning with
     * @param pWarningCode A code that represents the warning abstractly i.e. a custom status code
     * @param pWarningMessage The actual warning message
     */
    void warnValue(String pFieldName,
                   String pWarningCode,
                   String pWarningMessage);

    /**
     * Get the errors for all fields
     * @return a Map of a String (key) of the field name, to a Collection of Strings (value) of the error messages
     */
    Map getErrors();

    /**
     * Get the warnings for all fields
     * @return a Map of a String (key) of the field name, to a Collection of Strings (value) of the warning messages
     */
    Map getWarnings();

    /**
     * Does this error object have any errors?
     * @return boolean
     */
    boolean hasErrors();

    /**
     * Does this error object have any warnings?
     * @return boolean
     */
    boolean hasWarnings();

    /**
     * Get the number of errors
     * @return int
     */
    int errorCount();

    /**
     * Get the number of warnings
     * @return int
     */
    int warningCount();

    /**
     * Does the specified field have any errors?
     * @param pFieldName the field to inquire on
     * @return boolean
     */
    boolean hasErrorForField(String pFieldName);
}
