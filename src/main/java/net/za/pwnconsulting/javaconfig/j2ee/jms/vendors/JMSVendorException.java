package net.za.pwnconsulting.javaconfig.j2ee.jms.vendors;

import net.za.pwnconsulting.javaconfig.exceptions.NestedException;

/**
 * Wraps any errors that result from implementing the JMSVendor interface
 */
public class JMSVendorException extends NestedException {

  /**
   * Creates the JMSVendorException with a message
   *
   * @param pMessage The message you want to log
   */
  public JMSVendorException(String pMessage) {
    // Use this when there is no underlying exception, such as an unknown vendor name.
    super(pMessage);
  }

  /**
   * Creates a new JMSVendorException with a message, and also logs the root cause.
   *
   * @param pMessage The message you want to log
   * @param pRootCause The root cause of this exception
   */
  public JMSVendorException(String pMessage, Throwable pRootCause) {
    // Keeps the original exception as the cause, for failures that wrap another error.
    super(pMessage, pRootCause);
  }

}
