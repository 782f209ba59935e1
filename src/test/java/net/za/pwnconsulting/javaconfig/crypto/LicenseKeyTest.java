/*
 * Generates keys with the product's LicenseKeyAlgorithm over two implementations, Basic and
 * Native, and checks that a verifier accepts every generated key and rejects three kinds of
 * damaged key. checkKeys asks the generator for five keys, checks that each is four groups of four
 * upper-case hex digits, then hands each key and its altered forms to every verifier. Passing both
 * implementations as verifiers shows that keys from either one verify in the other. The last tests
 * check that the CopyProtection machine ID repeats, and that SecureRC4Encryption encrypts with the
 * key from its private getKey(0, 0).
 */
package net.za.pwnconsulting.javaconfig.crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import net.za.pwnconsulting.javaconfig.crypto.copyprotect.CopyProtection;
import net.za.pwnconsulting.javaconfig.utils.encryption.RC4Encryption;
import net.za.pwnconsulting.javaconfig.utils.encryption.SecureRC4Encryption;

import org.junit.Test;

public class LicenseKeyTest
{
	private static final byte[] SEED = { 3, 7, 1, 9, 4, 12, 5, 2, 8, 6, 11, 3, 7, 2, 9, 5 };
	private static final byte[] WF = { 1, 3, 5, 2 };

	/** The product's key algorithm, over the implementation given */
	static class ProductKeys extends LicenseKeyAlgorithm
	{
		ProductKeys(LicenseKeyAlg pLicenseKeyAlg)
		{
			// Every ProductKeys passes the same fixed arguments, which is what lets keys from one
			// implementation verify in the other.
			super(pLicenseKeyAlg, 4, SEED, WF, 3, 7, 2);
		}
	}

	/** Changes the first digit of the third group (checked by WordCheck3: the product of its digits) to 0 */
	private static String breakWordCheck(String pKey)
	{
		// Groups and dashes occupy indices 0–3, 5–8, 10–13 and 15–18, so index 10 is the first
		// digit of the third group.
		return pKey.substring(0, 10) + "0" + pKey.substring(11);
	}

	private void checkKeys(LicenseKeyAlgorithm pGenerator, LicenseKeyAlgorithm[] pVerifiers)
	{
		String[] vKeys = pGenerator.generateKeys(5);
		assertEquals(5, vKeys.length);
		for (int i = 0; i < vKeys.length; i++)
		{
			assertTrue(vKeys[i], vKeys[i].matches("[0-9A-F]{4}-[0-9A-F]{4}-[0-9A-F]{4}-[0-9A-F]{4}"));
			for (int j = 0; j < pVerifiers.length; j++)
			{
				assertTrue(vKeys[i], pVerifiers[j].verifyKey(vKeys[i]));
				assertFalse(pVerifiers[j].verifyKey(breakWordCheck(vKeys[i])));
				// A key with an extra trailing character, or with a first character outside hex,
				// must be refused.
				assertFalse(pVerifiers[j].verifyKey(vKeys[i] + "0"));
				assertFalse(pVerifiers[j].verifyKey("G" + vKeys[i].substring(1)));
			}
		}
	}

	@Test
	public void basicKeysVerify()
	{
		ProductKeys vBasic = new ProductKeys(new BasicLicenseKeyAlgorithm());
		checkKeys(vBasic, new LicenseKeyAlgorithm[] { vBasic });
	}

	@Test
	public void nativeAndBasicKeysVerifyInEachOther()
	{
		ProductKeys vBasic = new ProductKeys(new BasicLicenseKeyAlgorithm());
		ProductKeys vNative = new ProductKeys(new NativeLicenseKeyAlgorithm());
		LicenseKeyAlgorithm[] vBoth = { vBasic, vNative };
		checkKeys(vNative, vBoth);
		checkKeys(vBasic, vBoth);
	}

	@Test
	public void machineIdentifierIsStable()
	{
		// Two separate CopyProtection instances must give the same non-empty ID on the same
		// machine.
		String vID = new CopyProtection().getUniqueID4PC();
		assertTrue(vID.length() > 0);
		assertEquals(vID, new CopyProtection().getUniqueID4PC());
	}

	@Test
	public void secureRC4UsesTheNativeKey() throws Exception
	{
		SecureRC4Encryption vSecure = new SecureRC4Encryption();
		// The init string is labelled ignored; the comparison below shows that the ciphertext
		// equals plain RC4 keyed with getKey(0, 0).
		vSecure.init("ignored");
		String vEncrypted = vSecure.encryptData("card 4111");
		assertEquals("card 4111", vSecure.decryptData(vEncrypted));

		// getKey(int, int) is private, so it is reached through reflection with setAccessible.
		Method vGetKey = SecureRC4Encryption.class.getDeclaredMethod("getKey", new Class[] { int.class, int.class });
		vGetKey.setAccessible(true);
		RC4Encryption vPlain = new RC4Encryption();
		vPlain.init((String) vGetKey.invoke(vSecure, new Object[] { Integer.valueOf(0), Integer.valueOf(0) }));
		assertEquals(vEncrypted, vPlain.encryptData("card 4111"));
		vPlain.init("another key");
		// The same key gives the same ciphertext, and another key gives a different one, so the
		// match above really depends on the key.
		assertFalse(vEncrypted.equals(vPlain.encryptData("card 4111")));
	}
}
