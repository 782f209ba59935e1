package net.za.pwnconsulting.javaconfig.utils.encryption;

public interface Hash 
{
  /**
  * Make a hash of a String
  **/
  public String makeHash(String pString) throws HashException;
  /**
   * Returns the digest bytes directly, without turning them into text.
   */
  public byte[] makeRawHash(byte[] pString) throws HashException;
}
