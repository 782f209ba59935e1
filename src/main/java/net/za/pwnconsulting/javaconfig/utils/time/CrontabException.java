package net.za.pwnconsulting.javaconfig.utils.time;

import net.za.pwnconsulting.javaconfig.exceptions.RuntimeNestedException;

/**
* Exception used by the crontab classes
**/
public class CrontabException extends RuntimeNestedException
{
  /**
  * Constructor
  **/
  public CrontabException(String pMessage)
  {
    super(pMessage);
  } // Constructor
  
  /**
  * Constructor
  **/
  public CrontabException(String pMessage, Throwable pRootCause)
  {
    // Keeps the root cause with the message so the original failure is not lost.
    super(pMessage, pRootCause);
  } // Constructor

} // Class
