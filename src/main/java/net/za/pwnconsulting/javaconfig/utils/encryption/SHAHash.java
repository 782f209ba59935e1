/*
 * Computes SHA-1 digests with the standard MessageDigest API: makeRawHash returns the digest
 * bytes, makeHash turns a string's digest into 40 upper-case hex digits, and main prints that hash
 * for one line read from standard input.
 */
package net.za.pwnconsulting.javaconfig.utils.encryption;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
* Class allowing you to make a hash using the SHA-1 algorithm
**/
public class SHAHash implements Hash
{
  /**
  * Make a hash of a String
  **/
  public String makeHash(String pString) throws HashException
  {
    // getBytes uses the platform default charset, so non-ASCII input can hash differently across
    // platforms; signum 1 keeps the number non-negative.
    BigInteger vBi=new BigInteger(1, makeRawHash(pString.getBytes()));
    StringBuffer vRes=new StringBuffer(vBi.abs().toString(16).toUpperCase());
    // toString(16) drops leading zeros, e.g. a digest whose first byte is 0x0A gives 39 digits, so
    // zeros are prepended up to the 40 digits of a 160-bit digest.
    while (vRes.length()<40)
    {
      vRes.insert(0,"0");
    }
    return vRes.toString();
  } // makeHash

  /**
  * Make a raw hash of a byte array
  **/
  public byte[] makeRawHash(byte[] pString) throws HashException
  {
    try
    {
      MessageDigest vMd = MessageDigest.getInstance("SHA-1"); 
      vMd.update(pString);
      return vMd.digest();
    }
    catch (NoSuchAlgorithmException e) 
    {
      throw new HashException("Could not locate algorithm SHA-1: "+e.getMessage(), e);
    }
  } // makeRawHash

  public static void main(String[] pArgs) throws IOException
  {
    System.out.print("Type in your password: ");
    InputStreamReader vISR=new InputStreamReader(System.in);
    BufferedReader vInput=new BufferedReader(vISR);
    String vRawPwd=vInput.readLine();
    if (vRawPwd==null)
    {
      System.out.println("Password was not given!");
      System.exit(1);
    }
    System.out.println("");
    System.out.println("SHA-1 Hash: "+(new SHAHash()).makeHash(vRawPwd));
  } // main

} // Class
