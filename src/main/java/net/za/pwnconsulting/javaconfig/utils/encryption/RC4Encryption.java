package net.za.pwnconsulting.javaconfig.utils.encryption;

import net.za.pwnconsulting.javaconfig.beans.ReflectionBean;

/**
* Implementation of the fast but light RC4 algorithm
**/
public class RC4Encryption implements Encryption, ReflectionBean
{
  private short[] mKey = new short[256];
  /**
   * Holds the state as it was right after key setup; reset copies it back so every call starts
   * from the same point.
   */
  private short[] mOrgKey = new short[256];
  private String mName;

  /**
  * Encrypt some data
  * @param pString The string data to encrypt
  * @return The encrypted string
  **/
  public String encryptData(String pString) throws EncryptionException
  {
    if (pString==null)
    {
      throw new EncryptionException("No data specified for encryption");
    }
    // Restarts the keystream so each string is encrypted on its own; decryptData resets too, so
    // the two sides line up.
    reset();
    short i=0;
    short j=0;
    StringBuffer vResult=new StringBuffer();
    vResult.setLength(0);
    for (int k=0; k<pString.length(); k++)
    {
      // Each char becomes exactly two hex digits, so it must fit in one byte.
      if (pString.charAt(k) > 0xFF)
      {
        throw new EncryptionException("Only characters up to 255 can be encrypted, not [" + pString.charAt(k) + "]");
      }
      i = (short)((i+1) & 0xFF);
      j = (short)((j+mKey[i]) & 0xFF);
      short t = mKey[i];
      mKey[i]=mKey[j];
      mKey[j]=t;
      t=(short)((mKey[i]+mKey[j]) & 0xFF);
      int vEncodedByte=((short)pString.charAt(k)^mKey[t]);
      // Pads to two digits, e.g. 0xA becomes "0A", so decryptData can read fixed pairs.
      if (Integer.toHexString(vEncodedByte).length()<2)
      {
      	vResult.append("0");
      }
      vResult.append(Integer.toHexString(vEncodedByte).toUpperCase());
    }
    return vResult.toString();
  } // encryptData

  /**
  * Decrypt some data
  * @param pString The data to decrypt.
  * @return The data in plain text.
  **/
  public String decryptData(String pString) throws EncryptionException
  {
    if (pString==null)
    {
      throw new EncryptionException("No data specified for decryption");
    }
    reset();
    short i = 0;
    short j = 0;
    StringBuffer vResult=new StringBuffer();
    vResult.setLength(0);
    // Reads two hex digits per byte, the reverse of the encryptData output.
    for (int k=0; k<pString.length(); k+=2)
    {
      i = (short)((i+1) & 0xFF);
      j = (short)((j+mKey[i]) & 0xFF);
      short t = mKey[i];
      mKey[i] = mKey[j];
      mKey[j] = t;
      t = (short)((mKey[i]+mKey[j]) & 0xFF);
      int vByte=Integer.parseInt(pString.substring(k, k+2), 16);
      int vDecodedByte=((short)vByte)^mKey[t];
      vResult.append((char)vDecodedByte);
    }
    return vResult.toString();
  } // decryptData

  /**
  * Set the key
  * @param pKey The key to set
  **/
  public void init(String pKey) throws EncryptionException
  {
    short[] xKey = new short[256];
    int i;

    // A null or empty key is refused. Key chars repeat to fill 256 slots, e.g. "abc" gives
    // a,b,c,a,b,c and so on.
    if (pKey!=null && pKey.length()>0)
    {
      for (i=0; i < 256; i++)
      {
          mKey[i] = (short)i;
          xKey[i] = (short)pKey.charAt( i % pKey.length());
      } // for

      int j = 0;
      for (i=0; i<256; i++) 
      {
          j = (j + mKey[i] + xKey[i]) & 0xFF;
          short t = mKey[i];
          mKey[i] = mKey[j];
          mKey[j] = t;
      } // for

      // Copy the original key
      for (i=0; i<256; i++)
      {
        mOrgKey[i]=mKey[i];
      } // for
    } // if
    else
    {
      throw new EncryptionException("Key not specified");
    } // else
  } // init

  public void reset()
  {
    System.arraycopy(mOrgKey, 0, mKey, 0, 256);
  } // reset()

  public void setName(String pName)
  {
    this.mName=pName;
  } // setName

  public String getName()
  {
    return this.mName;
  } // getName

} // Class
