package net.za.pwnconsulting.javaconfig.j2ee.jms;

import javax.jms.JMSException;

/**
 * General JMS vendor (written so that JAVA-Config remains portable.  See {@link AbstractMessageComms#isBrokenConnection}
 * for more detail.
 */
public interface JMSIndependantVendor
{
  /**
   * Given the Exception, try and determine whether this is as a result of a broken JMS connection
   *
   * @param pException The JMS Exception to Inspect
   *
   * @return If this is as a result of a broken JMS connection, a TRUE value will be returned
   */
  boolean isBrokenConnection(JMSException pException);
}
