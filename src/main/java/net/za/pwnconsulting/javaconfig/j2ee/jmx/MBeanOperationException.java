package net.za.pwnconsulting.javaconfig.j2ee.jmx;

import net.za.pwnconsulting.javaconfig.exceptions.RuntimeNestedException;

/**
 * This exception is unchecked, so callers need not catch it even though the proxy methods declare
 * it.
 */
public class MBeanOperationException extends RuntimeNestedException {

  /**
   * Creates a new MBeanOperationException
   *
   * @param pMessage
   */
  public MBeanOperationException(String pMessage) {
    super(pMessage);
  }

  /**
   * Creates a new MBeanOperationException with the root cause
   *
   * @param pMessage
   * @param pRootCause
   */
  public MBeanOperationException(String pMessage, Throwable pRootCause) {
    super(pMessage, pRootCause);
  }

}
