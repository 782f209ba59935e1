/*
 * Contract for generating a given number of keys, and for verifying one key, against shared
 * parameters.
 */
package net.za.pwnconsulting.javaconfig.crypto;

public interface LicenseKeyAlg
{
	public String[] generateKeys(LicenseKeyAlgorithm.LicenseAlgParams pLAP, int pKeyCount);
	
	public boolean verifyKey(LicenseKeyAlgorithm.LicenseAlgParams pLAP, String pKey);
}
