/*
 * Implements both key operations in native code from the JavaConfigCrypto library, which the
 * static block loads when the class is initialised.
 */
package net.za.pwnconsulting.javaconfig.crypto;

public class NativeLicenseKeyAlgorithm implements LicenseKeyAlg
{
	static
	{
		System.loadLibrary("JavaConfigCrypto");
	}

	public native String[] generateKeys(LicenseKeyAlgorithm.LicenseAlgParams pLAP, int pKeyCount);
	
	public native boolean verifyKey(LicenseKeyAlgorithm.LicenseAlgParams pLAP, String pKey);
}
