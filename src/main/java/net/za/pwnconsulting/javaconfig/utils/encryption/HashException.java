/*
 * Exception for hashing failures, such as a missing SHA-1 algorithm; the message and optional root
 * cause go straight to RuntimeNestedException.
 */
package net.za.pwnconsulting.javaconfig.utils.encryption;

import net.za.pwnconsulting.javaconfig.exceptions.RuntimeNestedException;

/**
* Hash exception class
**/
public class HashException extends RuntimeNestedException
{
  public HashException(String pMessage)
  {
    super(pMessage);
  } // Constructor

  public HashException(String pMessage, Throwable pRootCause)
  {
    super(pMessage, pRootCause);
  } // Constructor
} // Class
