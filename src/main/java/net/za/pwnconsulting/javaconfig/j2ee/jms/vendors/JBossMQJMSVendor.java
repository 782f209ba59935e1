/*
 * Decides whether a JBossMQ JMSException points to a broken connection.
 */
package net.za.pwnconsulting.javaconfig.j2ee.jms.vendors;

import java.io.IOException;

import javax.jms.JMSException;

import net.za.pwnconsulting.javaconfig.j2ee.jms.JMSIndependantVendor;

/**
 * Implements the helper methods for jBossMQ
 */
public class JBossMQJMSVendor
    implements JMSIndependantVendor {

  /**
   * Any javax.jms.IllegalStateException counts, whatever it links to; otherwise the linked
   * exception must be an IOException or a subclass, and null input gives false.
   */
  public boolean isBrokenConnection(JMSException pException) {
    if(pException == null) {
      return false;
    }
    // Could be javax.jms.IllegalStateException wrapping a java.io.IOException
    if((pException instanceof javax.jms.IllegalStateException) ||
        (pException.getLinkedException() != null && (pException.getLinkedException() instanceof IOException))) {
      return true;
    }
    return false;
  }

}
