/*
 * Generates and verifies 16-hex-digit license keys by rejection sampling. init seeds a Random from
 * the current time and stores the parameters. buildAndVerifyWord draws random 16-bit words until
 * one passes its word check, and buildKey joins four such words, retrying until FinalKeyCheck
 * accepts all 16 nibbles. verifyKey parses a hyphenated key back into the same nibble order and
 * reruns the same word checks and the final check. The inner check classes read the parameters
 * through mLAP, so init must run before any check is applied.
 */
package net.za.pwnconsulting.javaconfig.crypto;

import java.math.BigInteger;
import java.util.Date;
import java.util.Random;

import net.za.pwnconsulting.javaconfig.utils.Utils;
import net.za.pwnconsulting.javaconfig.utils.encryption.SHAHash;

public class BasicLicenseKeyAlgorithm implements LicenseKeyAlg
{
	/**
	 * Parameters for the current call, set by init and read lazily by the inner check classes.
	 */
	private LicenseKeyAlgorithm.LicenseAlgParams mLAP;
	private Random mRandom;
	private Check[] mChecks;
	
	/**
	 * Counts rejected candidate words and keys since the last accepted key; buildKey prints it and
	 * resets it to zero each time a key is accepted.
	 */
	public int mMisses = 0;
	
	private void init(LicenseKeyAlgorithm.LicenseAlgParams pLAP)
	{
		//
		// Derive the random seed from a hash of the current time.
		//
		SHAHash vSH = new SHAHash();
		// The hash output is parsed as base 16 and reduced to a non-negative long; integer
		// division of the millisecond time by 12 makes calls within the same 12 ms window share a
		// seed.
		long vSeed = Math.abs(new BigInteger(vSH.makeHash(new Long((new Date().getTime() / (long) 12) ^ (long) 0x110f02).toString()), 16).longValue());	// XOR perturbs the time value before hashing.
	
		mRandom = new Random(vSeed);
		
		// Index i holds the check for word i, and callers pass word indices 0 to 3, so this order
		// decides which rule each key group must satisfy.
		mChecks = new Check[4];
		mChecks[0] = new WordCheck1();
		mChecks[1] = new WordCheck2();
		mChecks[2] = new WordCheck3();
		mChecks[3] = new WordCheck4();
		
		mLAP = pLAP;
	}
	
	public String[] generateKeys(LicenseKeyAlgorithm.LicenseAlgParams pLAP, int pKeyCount)
	{
		init(pLAP);
		
		String[] vKeys = new String[pKeyCount];
		
		for (int i = 0 ; i < pKeyCount ; i++)
		{
			String vKey = null;
			
			vKey = buildKey();
			
			for (int j = 0 ; j < i ; j++)
			{
				if (vKeys[j].equals(vKey))
				{
				}
			}
			
			vKeys[i] = vKey;
		}
		
		return vKeys;
	}
	
	/**
	 * Returns one key of four hyphen-separated groups of four hex digits, 19 characters in all.
	 * Word i of vWords is drawn with check 3-i, and its nibbles fill vBytes[4i..4i+3] from low to
	 * high.
	 */
	private String buildKey()
	{
		while (true)
		{
			int[] vWords = 
			{
				buildAndVerifyWord(3), buildAndVerifyWord(2), buildAndVerifyWord(1), buildAndVerifyWord(0),
			};
			
			byte[] vBytes = new byte[16];
			
			vBytes[0] = (byte) (vWords[0] & (int) 0xf);
			vBytes[1] = (byte) ((vWords[0] >> 4) & (int) 0xf);
			vBytes[2] = (byte) ((vWords[0] >> 8) & (int) 0xf);
			vBytes[3] = (byte) ((vWords[0] >> 12) & (int) 0xf);
			
			vBytes[4] = (byte) (vWords[1] & (int) 0xf);
			vBytes[5] = (byte) ((vWords[1] >> 4) & (int) 0xf);
			vBytes[6] = (byte) ((vWords[1] >> 8) & (int) 0xf);
			vBytes[7] = (byte) ((vWords[1] >> 12) & (int) 0xf);
			
			vBytes[8] = (byte) (vWords[2] & (int) 0xf);
			vBytes[9] = (byte) ((vWords[2] >> 4) & (int) 0xf);
			vBytes[10] = (byte) ((vWords[2] >> 8) & (int) 0xf);
			vBytes[11] = (byte) ((vWords[2] >> 12) & (int) 0xf);
			
			vBytes[12] = (byte) (vWords[3] & (int) 0xf);
			vBytes[13] = (byte) ((vWords[3] >> 4) & (int) 0xf);
			vBytes[14] = (byte) ((vWords[3] >> 8) & (int) 0xf);
			vBytes[15] = (byte) ((vWords[3] >> 12) & (int) 0xf);
			
			// A rejected whole key counts as one miss, and the loop then draws four fresh words.
			Check vCheck = new FinalKeyCheck();
			
			if (vCheck.applyCheck(vBytes))
			{
				System.out.println("Misses: " + mMisses);
				mMisses = 0;
				
				//
				// Build the ASCII representation of the key
				//
				StringBuffer vKey = new StringBuffer("");
				
				// Writing from index 15 down to 0 prints each word high nibble first, so the first
				// printed group is vWords[3], which passed check 0; a hyphen follows indices 12, 8
				// and 4. Each byte is 0 to 15, so toHexString yields exactly one digit.
				for (int i = vBytes.length - 1 ; i >= 0 ; i --)
				{
					vKey.append(Integer.toHexString(vBytes[i]).toUpperCase());
					
					if (((i % 4) == 0) && (i > 0))
						vKey.append("-");
				}
				
				return vKey.toString();
			}
			
			mMisses++;
		}
	}
	
	public boolean verifyKey(LicenseKeyAlgorithm.LicenseAlgParams pLAP, String pKey)
	{
		init(pLAP);
		
		if (Utils.isEmptyString(pKey))
			return false;
		
		//
		// Make sure that the key is the correct length
		//
		if (pKey.length() != (mLAP.mWordCount * 4) + (mLAP.mWordCount - 1))
			return false;
		
		//
		// Make sure that every character in the key is a hex digit or '-'
		//
		int vHyphenCount = 0;
		
		for (int i = 0 ; i < pKey.length() ; i++)
		{
			if (pKey.charAt(i) == '-')
			{
				vHyphenCount++;
				continue;
			}
			
			int x = Character.digit(pKey.charAt(i), 16);
			
			if (x == -1)
				return false;
		}
			
		if (vHyphenCount != mLAP.mWordCount - 1)
			return false;

		//
		// Remove the '-' characters from the string to allow easier conversion into byte values
		//
		String vModifiedKey = pKey.replaceAll("-", "");
		
		// Groups are met last to first, so the word index starts at 3 and counts down, matching
		// how buildKey assigned the checks.
		int vWordToVerify = (vModifiedKey.length() / 4) - 1;
		
		byte[] vBytes = new byte[vModifiedKey.length()];
		
		// vBytes[k] gets character 15-k, reproducing buildKey's byte order. When i reaches a
		// multiple of 4, characters i..i+3 are complete and are passed high nibble first; for
		// example, i=12 passes vBytes[3], vBytes[2], vBytes[1], vBytes[0].
		for (int i = vModifiedKey.length() - 1 ; i >= 0  ; i--)
		{
			vBytes[vModifiedKey.length() - 1 - i] = (byte) (Integer.parseInt(new Character(vModifiedKey.charAt(i)).toString(), 16) & (int) 0xf);
			
			if ((i % 4) == 0)
			{
				byte[] vWord = 
				{
					vBytes[vModifiedKey.length() - 1 - i],
					vBytes[vModifiedKey.length() - 1 - i - 1],
					vBytes[vModifiedKey.length() - 1 - i - 2],
					vBytes[vModifiedKey.length() - 1 - i - 3],
				};

				if (verifyWord(vWord, vWordToVerify--) == false)
					return false;
			}
		}
		
		//
		// Apply the final check to the whole key
		//
		Check vCheck = new FinalKeyCheck();
			
		return vCheck.applyCheck(vBytes);
	}
	
	private boolean verifyWord(byte[] pDigits, int pWord)
	{
		return mChecks[pWord].applyCheck(pDigits);
	}
	
	/**
	 * Draws until a value passes the check at index pWord; only the low 16 bits are used and
	 * returned. digits[0] is the highest nibble, so 0x9125 gives {9,1,2,5}.
	 */
	private int buildAndVerifyWord(int pWord)
	{
		while (true)
		{
			int vKey = (mRandom.nextInt() >> 16) ^ (mRandom.nextInt() & (int) 0x0000ffff);
			
			byte[] vDigits = new byte[4];
			
			vDigits[0] = (byte) ((vKey >> 12) & (int) 0x0000000f);
			vDigits[1] = (byte) ((vKey >> 8) & (int) 0x0000000f);
			vDigits[2] = (byte) ((vKey >> 4) & (int) 0x0000000f);
			vDigits[3] = (byte) (vKey & (int) 0x0000000f);

			if (verifyWord(vDigits, pWord))
			{
				return (vKey & 0x0000ffff);
			}
			
			mMisses++;
		}
	}
	
	interface Check
	{
		public boolean applyCheck(byte[] pDigits);
	}
	
	class WordCheck1 implements Check
	{
		public boolean applyCheck(byte[] pDigits)
		{
			// With {9,1,2,5}: 5+1=6 < 2+9=11, so the word passes. This check uses no parameter.
			return (pDigits[3] + pDigits[1] < pDigits[2] + pDigits[0]);
		}
	}

	class WordCheck2 implements Check
	{
		public boolean applyCheck(byte[] pDigits)
		{
			int vValue = (pDigits[3] * pDigits[2]) + (pDigits[1] * pDigits[0]); 
			// A zero value is rejected even though 0 is a multiple of any factor.
			return ((vValue != 0) && ((vValue % mLAP.mWF[1]) == 0));
		}
	}
	
	class WordCheck3 implements Check
	{
		public boolean applyCheck(byte[] pDigits)
		{
			// Any zero nibble makes the product 0, so the word fails.
			int vValue = 1 * pDigits[3] * pDigits[2] * pDigits[1] * pDigits[0]; 
			
			return ((vValue != 0) && ((vValue % mLAP.mWF[2]) == 0));
		}
	}
	
	class WordCheck4 implements Check
	{
		public boolean applyCheck(byte[] pDigits)
		{
			int vValue = (pDigits[0] + pDigits[1]) * (pDigits[2] * pDigits[3]); 
			return ((vValue != 0) && ((vValue % mLAP.mWF[3]) == 0));
		}
	}
	
	class FinalKeyCheck implements Check
	{
		/**
		 * Even indices add digit times seed to the running value, and odd indices multiply it by
		 * that amount, with a zero digit counted as 1. The digit sum, at most 240, must be a
		 * multiple of mENF but not of mNENF, and the negated running value, truncated to long,
		 * must be a multiple of mPENF.
		 */
		public boolean applyCheck(byte[] pDigits)
		{
			int vTotal = 0;
			double vTotalProductWithSeeds = 1;
			
			for (int i = 0 ; i < pDigits.length ; i++)
			{
				vTotal += pDigits[i];
				
				if ((i % 2) == 0)
				{
					vTotalProductWithSeeds += (pDigits[i] == 0 ? 1 : pDigits[i]) * mLAP.mSeed[i];
				}
				else
				{
					vTotalProductWithSeeds *= (pDigits[i] == 0 ? 1 : pDigits[i]) * mLAP.mSeed[i];
				}
			}
			
			long vTPWS = (long) (vTotalProductWithSeeds / -1);
			
			return ((vTotal % mLAP.mENF) == 0) && ((vTotal % mLAP.mNENF) != 0) && ((vTPWS % mLAP.mPENF) == 0);
		}
	}
}
