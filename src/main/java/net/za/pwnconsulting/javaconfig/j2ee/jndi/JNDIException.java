/*
 * Signals a lookup or naming failure in this package and can keep the underlying exception as its
 * cause.
 */
package net.za.pwnconsulting.javaconfig.j2ee.jndi;

import net.za.pwnconsulting.javaconfig.exceptions.RuntimeNestedException;

public class JNDIException extends RuntimeNestedException
{
  public JNDIException(String pMessage)
  {
    super(pMessage);
  }

  public JNDIException(String pMessage, Throwable pRootCause)
  {
    super(pMessage, pRootCause);
  }
}
