package net.za.pwnconsulting.javaconfig.j2ee.jms;

import net.za.pwnconsulting.javaconfig.exceptions.RuntimeNestedException;

/**
 * Use this Exception in order to insulate your code from JMSExceptions
 */
public class JMSProducerException extends RuntimeNestedException
{
  /**
   * Construct a JMSProducerException
   * @param pMessage Message
   */
  public JMSProducerException(String pMessage)
  {
    super(pMessage);
  }

  /**
   * Construct a JMSProducerException
   * @param pMessage Message
   * @param pRootCause The original exception
   */
  public JMSProducerException(String pMessage, Throwable pRootCause)
  {
    // The cause is kept; handlePotentialBrokenCon reads it back through getRootCause to classify
    // reconnect failures.
    super(pMessage, pRootCause);
  }
}
