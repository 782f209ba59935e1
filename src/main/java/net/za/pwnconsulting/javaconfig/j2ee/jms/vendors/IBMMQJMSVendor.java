/*
 * Classifies an IBM MQ JMSException as a broken connection by matching text in its error code and
 * in its linked exception's message.
 */
package net.za.pwnconsulting.javaconfig.j2ee.jms.vendors;

import javax.jms.JMSException;

import net.za.pwnconsulting.javaconfig.j2ee.jms.JMSIndependantVendor;

/**
 * Implements the helper methods for IBM MQ
 */
public class IBMMQJMSVendor
    implements JMSIndependantVendor {

  public boolean isBrokenConnection(JMSException pException) {
    if(pException == null || pException.getLinkedException() == null
        || pException.getErrorCode() == null || pException.getLinkedException().getMessage() == null) {
      return false;
    }
    String vErrorCode = pException.getErrorCode();
    String vLinkedMessage = pException.getLinkedException().getMessage();
    // Four conditions must all hold: one of two error codes, the MQJE001 marker, completion code
    // 2, and one of three reasons; any null piece has already returned false above.
    if((vErrorCode.indexOf("MQJMS2005") >= 0 || vErrorCode.indexOf("MQJMS2002") >= 0)
        && (vLinkedMessage.indexOf("MQJE001") >= 0)
        && (vLinkedMessage.indexOf("Completion Code 2") >= 0)
        && (vLinkedMessage.indexOf("Reason 2009") >= 0
            || vLinkedMessage.indexOf("Reason 2059") >= 0
            || vLinkedMessage.indexOf("Reason 2161") >= 0)) {
      return true;
    }
    return false;
  }

}
