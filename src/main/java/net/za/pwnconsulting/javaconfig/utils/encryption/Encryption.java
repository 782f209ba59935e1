/*
 * Declares a keyed string cipher: init sets the key before encryptData and decryptData transform
 * strings.
 */
package net.za.pwnconsulting.javaconfig.utils.encryption;

/**
* Abstract encryption class
**/
public interface Encryption 
{
  public void init(String pKey) throws EncryptionException;
  /**
  * Encrypt a String
  **/
  public String encryptData(String pString) throws EncryptionException;
  public String decryptData(String pString) throws EncryptionException;
}
