/*
 * Exception for encryption failures; both constructors pass the message, and optionally the root
 * cause, straight to RuntimeNestedException.
 */
package net.za.pwnconsulting.javaconfig.utils.encryption;

import net.za.pwnconsulting.javaconfig.exceptions.RuntimeNestedException;

/**
* Encryption exception class
**/
public class EncryptionException extends RuntimeNestedException
{
  public EncryptionException(String pMessage)
  {
    super(pMessage);
  } // Constructor

  public EncryptionException(String pMessage, Throwable pRootCause)
  {
    super(pMessage, pRootCause);
  } // Constructor

} // Class
