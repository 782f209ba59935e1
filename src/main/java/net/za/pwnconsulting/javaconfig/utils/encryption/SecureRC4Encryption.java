package net.za.pwnconsulting.javaconfig.utils.encryption;

/**
* Implementation of the fast but light RC4 algorithm
* The key is supplied by the JavaConfigRC4Key native library.
**/
public class SecureRC4Encryption extends RC4Encryption
{
  static
  {
    // Runs once when the class loads; if the library can't be found, the class fails to
    // initialise.
    System.loadLibrary("JavaConfigRC4Key");
  }

  /**
  * Initialise with the key from the native library; pKey is ignored
  **/
  public void init(String pKey) throws EncryptionException
  {
    super.init(getKey(0, 0));
  } // init

  /**
  * Native method returning the encryption key
  **/
  private native String getKey(int pOne, int pTwo);


}
