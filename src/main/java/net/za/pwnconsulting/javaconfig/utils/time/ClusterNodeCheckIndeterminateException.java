/*
 * Exception type carrying a message and, through the second constructor, a root cause, both handed
 * to RuntimeNestedException.
 */
package net.za.pwnconsulting.javaconfig.utils.time;

import net.za.pwnconsulting.javaconfig.exceptions.RuntimeNestedException;

public class ClusterNodeCheckIndeterminateException extends RuntimeNestedException
{
  /**
  * Constructor
  **/
  public ClusterNodeCheckIndeterminateException(String pMessage)
  {
    super(pMessage);
  } // Constructor

  /**
  * Constructor
  **/
  public ClusterNodeCheckIndeterminateException(String pMessage, Throwable pRootCause)
  {
    super(pMessage, pRootCause);
  } // Constructor

} // Exception
