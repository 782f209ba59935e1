package net.za.pwnconsulting.javaconfig.crypto;

import net.za.pwnconsulting.javaconfig.exceptions.RuntimeFailureException;

/**
 * <p> Parameterised license key algorithm that delegates to a LicenseKeyAlg implementation.</p>
 */
public abstract class LicenseKeyAlgorithm
{
	//
	// LicenseKeyAlgorithm parameterisation. Applies to all implementations
	//
	private int mWordCount;					// Number of 4 hex digit words in a key
	/**
	 * mSeed has wordCount*4 entries, one for each digit position, and FinalKeyCheck uses them.
	 */
	private byte[] mSeed;
	/**
	 * Entries 1 to 3 are divisors in WordCheck2 to 4; they are not range-checked, and a zero makes
	 * % throw ArithmeticException.
	 */
	private byte[] mWF;
	private int mENF;
	private int mNENF;
	private int mPENF;
	
	private LicenseKeyAlg mLicenseKeyAlg;
	
	/**
	 * <p>
	 * Create a license key algorithm with the specified parameters.
	 * </p>
	 * 
	 * @param pWordCount	 The number of words in the key, each formed from four 4 bit values. Only 4 is supported.
	 */
	public LicenseKeyAlgorithm(LicenseKeyAlg pLicenseKeyAlg, int pWordCount, byte[] pSeed, byte[] pWF, int pENF, int pNENF, int pPENF)
	{
		// Rejected with RuntimeFailureException, not IllegalArgumentException, so callers catching
		// only the latter will miss it.
		if (pWordCount != 4)
			throw new RuntimeFailureException("WordCount may only be 4 in this release of JavaConfig");
		
		if ((pSeed == null) || (pSeed.length != (pWordCount * 4)))
			throw new IllegalArgumentException("The Seed array must be specified and must be of length [pWordCount * 4]");

		for (int i = 0 ; i < pSeed.length ; i++)
		{
			// Rejects 0 and values above 20.
			if ((pSeed[i] == 0) || (pSeed[i] > 20))
				throw new IllegalArgumentException("The Seed array cannot contain entries with a value of 0 or larget than 20");
		}
		
		if ((pWF == null) || (pWF.length != pWordCount))
			throw new IllegalArgumentException("The WF array must be specified and must be of length [pWordCount]");

		if ((pENF <= 0) || (pENF > 1000))
			throw new IllegalArgumentException("The ENF parameter must be in the range [1,1000]");

		if ((pNENF <= 0) || (pNENF > 1000))
			throw new IllegalArgumentException("The NENF parameter must be in the range [1,1000]");
		
		if (pPENF <= 0)
			throw new IllegalArgumentException("The NENF parameter must be in the range [1,MAX_INT]");
		
		mLicenseKeyAlg = pLicenseKeyAlg;
		
		mWordCount = pWordCount;
		// The arrays are stored without copying, so later changes by the caller affect every
		// check.
		mSeed = pSeed;
		mWF = pWF;		
		mENF = pENF;
		mNENF = pNENF;
		mPENF = pPENF;
	}	
	
	/**
	 * <p>
	 * Create a number of license keys.
	 * </p>
	 * 
	 * @param pKeyCount The number of keys to generate.
	 * @return The generated keys.
	 */
	public String[] generateKeys(int pKeyCount)
	{
		// A count of 0 is accepted and yields an empty array.
		if (pKeyCount < 0)
			throw new IllegalArgumentException("The key count cannot be zero or a negative number");

		return mLicenseKeyAlg.generateKeys(new LicenseAlgParams(mWordCount, mSeed, mWF, mENF, mNENF, mPENF), pKeyCount); 
	}
	
	/**
	 * <p>
	 * Verify a hyphen separated hex representation of a license key.
	 * </p>
	 * 
	 * @param pKey The key to verify.
	 * @return true if the key is valid.
	 */
	public boolean verifyKey(String pKey)
	{
		// Null throws here, while an empty key reaches the implementation.
		if (pKey == null)
			throw new IllegalArgumentException("The key to verify must be specified");
		
		return mLicenseKeyAlg.verifyKey(new LicenseAlgParams(mWordCount, mSeed, mWF, mENF, mNENF, mPENF), pKey); 
	}

	class LicenseAlgParams
	{
		public int mWordCount;
		public byte[] mSeed;
		public byte[] mWF;
		public int mENF;
		public int mNENF;
		public int mPENF;
		
		public LicenseAlgParams(int pWordCount, byte[] pSeed, byte[] pWF, int pENF, int pNENF, int pPENF)
		{
			mWordCount = pWordCount;
			mSeed = pSeed;
			mWF = pWF;
			mENF = pENF;
			mNENF = pNENF;
			mPENF = pPENF;
		}
	};	
}
