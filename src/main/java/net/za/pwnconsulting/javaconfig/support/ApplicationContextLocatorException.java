package net.za.pwnconsulting.javaconfig.support;

import net.za.pwnconsulting.javaconfig.exceptions.RuntimeNestedException;

/**
 * Exception class for problems in dealing with the ApplicationContext.
 */
public class ApplicationContextLocatorException extends RuntimeNestedException {

  /**
   * Constructor.
   * @param pMessage is the error message
   */
  public ApplicationContextLocatorException(String pMessage) {
    // This form carries only a message, for failures with no underlying exception, such as an
    // unset storage method.
    super(pMessage);
  }

  /**
   * Constructor.
   * @param pMessage is the error message
   * @param pRootCause is a root cause exception that prompted this structure from being thrown.
   *
   * @see net.za.pwnconsulting.javaconfig.exceptions.RuntimeNestedException
   */
  public ApplicationContextLocatorException(String pMessage, Throwable pRootCause) {
    // The underlying failure is kept as the cause, so it is not lost when the error is rethrown.
    super(pMessage, pRootCause);
  }
}
