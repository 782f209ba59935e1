package net.za.pwnconsulting.javaconfig.utils;

/**
 * Splits a string at any one of its delimiter characters, except between a start and an end quote.
 * The quotes are left out of the token; empty quote strings mean no quoting.  Two delimiters in a
 * row give an empty token.
 */
public class IntelligentStringTokenizer
{
	private String mText;
	private String mDelimiters;
	private String mQuoteStart;
	private String mQuoteEnd;
	private int mPos = 0;

	/**
	 * Constructor
	 *
	 * @param pText The text to split
	 * @param pDelimiters The delimiter characters
	 * @param pQuoteStart The string that opens a quote, or "" for none
	 * @param pQuoteEnd The string that closes a quote, or "" for none
	 */
	public IntelligentStringTokenizer(String pText, String pDelimiters, String pQuoteStart, String pQuoteEnd)
	{
		mText = pText;
		mDelimiters = pDelimiters;
		mQuoteStart = pQuoteStart;
		mQuoteEnd = pQuoteEnd;
	}

	/**
	 * Returns whether another token follows
	 *
	 * @return true if another token follows
	 */
	public boolean hasMoreTokens()
	{
		return mPos < mText.length();
	}

	/**
	 * Returns the next token, and moves past the delimiter that ends it
	 *
	 * @return The next token
	 */
	public String nextToken()
	{
		StringBuffer vToken = new StringBuffer();
		boolean vQuoted = false;

		while (mPos < mText.length())
		{
			if (!vQuoted && mQuoteStart.length() > 0 && mText.startsWith(mQuoteStart, mPos))
			{
				vQuoted = true;
				mPos += mQuoteStart.length();
			}
			else if (vQuoted && mText.startsWith(mQuoteEnd, mPos))
			{
				vQuoted = false;
				mPos += mQuoteEnd.length();
			}
			else if (!vQuoted && mDelimiters.indexOf(mText.charAt(mPos)) != -1)
			{
				mPos++;
				break;
			}
			else
			{
				vToken.append(mText.charAt(mPos++));
			}
		}

		return vToken.toString();
	}
}
