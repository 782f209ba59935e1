package net.za.pwnconsulting.javaconfig.utils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import net.za.pwnconsulting.javaconfig.exceptions.InvalidDataException;
import net.za.pwnconsulting.javaconfig.exceptions.ProgrammerMistakeException;

/**
 *	This is a utility class which provides generic "commonly-useful" functionality for
 *	<code>String</code> manipulation.
 *
 */
public class StringUtils
{
	/**
	 * This constant is used to indicate that strings which are being justified
	 * are actually being LEFT justified.
	 *
	 */
	public static final int LEFT_JUSTIFIED = 0;

	/**
	 * This constant is used to indicate that strings which are being justified
	 * are actually being RIGHT justified.
	 *
	 */
	public static final int RIGHT_JUSTIFIED = 1;


	/**
	 * Private constructor so this class cannot be instantiated.
	 */
	private StringUtils() {}


	/**
	 * Given a String workingString search for the String searchString and replace it with the String replaceString.
	 * The Java String replaceAll method has at least two limitations:
     * <nl>
	 *
     * replacement string cannot contain $
     * <li>
     *
     * searchString is a regular expresssion.
     * </nl>
     * <p>
	 * This method bypasses them.
	 *
	 * @param	pString			The string to search in.
	 * @param	pMatch			The string to search for.
	 * @param	pReplace		The replacement string.
	 * @return	The final string.
	 */
	public static String replaceAll(String pString, String pMatch, String pReplace)
	{
		StringBuffer vRes = new StringBuffer();
		int vLastIndex = 0;
		int vOldLastIndex = 0;

		// An empty pMatch must return early, because indexOf finds it at every position and the
		// loop below would never advance. A null pMatch with a non-null pString throws
		// NullPointerException here.
		if (pString == null || pMatch.length() == 0)
		{
			return pString;
		}

		// Matches are replaced left to right without overlap. Replacing "aa" with "b" in "aaa"
		// gives "ba".
		while ((vLastIndex = pString.indexOf(pMatch, vOldLastIndex)) != -1)
		{
			vRes.append(pString.substring(vOldLastIndex, vLastIndex));
			// pReplace is inserted literally, so $ and backslashes need no escaping. A null
			// pReplace is appended as the text "null".
			vRes.append(pReplace);
			vOldLastIndex = (vLastIndex + pMatch.length());
		}

		// No match was found
		if (vOldLastIndex == 0)
		{
			// vOldLastIndex is still 0 only when nothing matched, since every match moves it to at
			// least pMatch.length(), which is positive.
			vRes.append(pString);
		}
		else
		{
			vRes.append(pString.substring(vOldLastIndex, pString.length()));
		}

		return vRes.toString();
	}


	/**
	 * A method to do a few simple substitutions for HTML, e.g., replacing
	 * ampersands, greater-than, and less-than characters with the appropriate
	 * escape sequences.
	 *
	 * @param	pString	A String which may need processing
	 * @return	A String which will be HTML post-processed
	 */
	public static String escapeStringForHTML(String pString)
	{
		StringBuffer vNewString = new StringBuffer();

		if (pString == null)
		{
			return null;
		}

		// Only &, < and > are replaced. Quotes and all other characters pass through unchanged.
		for (int i = 0; i < pString.length(); i++)
		{
			if (pString.charAt(i) == '&')
			{
				vNewString.append("&amp;");
			}
			else if (pString.charAt(i) == '<')
			{
				vNewString.append("&lt;");
			}
			else if (pString.charAt(i) == '>')
			{
				vNewString.append("&gt;");
			}
			else
			{
				vNewString.append(pString.charAt(i));
			}
		}

		return vNewString.toString();
	}

	/**
	 * A method to do a simple escaping of apostrophes in a <code>String</code> according
	 * to the SQL standard, i.e. replacing all apostrophes with a doubled apostrophe.
	 * Returns null in the case of a null string.
	 * @param	pValue	The string to process.
	 * @param	pQuoteChar	The quote character to escape.
	 * @return	A string with all apostrophes escaped according to the SQL standard
	 */
	public static String escapeQuotesInString(String pValue, char pQuoteChar)
	{
		// Inputs that Utils.isEmptyString accepts are returned as they are, with nothing escaped.
		if (Utils.isEmptyString(pValue)) return pValue;

		StringBuffer vNewValue = new StringBuffer();

		int vLength = pValue.length();

		for (int j = 0; j < vLength; j++)
		{
			char vChar = pValue.charAt(j);
			vNewValue.append(vChar);

			if (vChar == pQuoteChar)
			{
				// With ' as pQuoteChar, O'Brien becomes O''Brien.
				vNewValue.append(pQuoteChar);		// Double up the quote
			}
  		}

		return vNewValue.toString();
	}


	/**
	 * Converts a CSV string into a <code>List</code> of <code>String</code> objects.
	 *
	 * @param	pCSV	The String to process
	 * @return	A <code>List</code> containing the tokens from the CSV.
	 */
	public static List convertCSVStringToList(String pCSV)
	{
		List vRes = new ArrayList();

		// A null input gives an empty list rather than null.
		if (pCSV == null) return vRes;

		IntelligentStringTokenizer vIST = new IntelligentStringTokenizer(pCSV, ",", "\"" ,"\"");

		while (vIST.hasMoreTokens())
		{
			vRes.add(vIST.nextToken());
		}

		return vRes;
	}


	/**
	 * Converts a CSV string of name=value pairs to a <code>List</code> of <code>Pair</code> objects.
	 *
	 * @param	pCSV	The String to process
	 * @return	A <code>List</code> containing the tokens from the CSV.
	 */
	public static List convertCSVPairStringToPairList(String pCSV)
	{
		String vToken;

		List vRes = new ArrayList();

		if (pCSV == null) return vRes;

		IntelligentStringTokenizer vIST = new IntelligentStringTokenizer(pCSV, ";", "\"" ,"\"");

		while (vIST.hasMoreTokens())
		{
			vToken = vIST.nextToken();

			// Each ';'-separated entry is split on ','. Only the first two tokens are used: a
			// missing one stays "", and any further tokens are dropped.
			IntelligentStringTokenizer vIST2 = new IntelligentStringTokenizer(vToken, ",", "\"" ,"\"");

			String vValue1 = "";
			String vValue2 = "";

			if (vIST2.hasMoreTokens())
			{
				vValue1 = vIST2.nextToken();
			}

			if (vIST2.hasMoreTokens())
			{
				vValue2 = vIST2.nextToken();
			}

			vRes.add(new Pair(vValue1, vValue2));
		}

		return vRes;
	}


	/**
	 * Convert a <code>List</code> containing <code>List</code> objects each
	 * of which in turn houses scalar values into a string suitable for writing
	 * to the CSV file.
	 *
	 * @param pList A <code>List</code> of <code>Lists</code> to convert.
	 * @param pQuoteChar	The character to use as a quote.
	 * @return The string to write.
	 */
	public static String convertListToCSVString(List pList, char pQuoteChar)
	{
		StringBuffer vData = new StringBuffer();

		if (pList == null)
		{
			throw new IllegalArgumentException("The List to convert was not specified.");
		}

		// For each entry in the list...

		for (int i = 0; i < pList.size(); i++)
		{
			// Fetch the List to process

			Object vEntry = pList.get(i);

			// Null rows are skipped entirely and write no newline. Any other non-List row is
			// rejected.
			if (vEntry != null && !(vEntry instanceof List))
			{
				throw new ProgrammerMistakeException("The contents of the List should be " +
						                             "List objects.  Found [" +
						                             vEntry.getClass().getName() +
						                             "] instead.");
			}

			if (vEntry != null)
			{
				for (int j = 0; j < ((List)vEntry).size(); j++)
	 			{
					Object vE = ((List)vEntry).get(j);

					// A non-null cell is wrapped in pQuoteChar with its inner quotes doubled, so
					// with a double quote, a"b becomes "a""b". A null cell skips this, and append
					// writes it as the bare text null.
					if (vE != null)
					{
						// Quote string values with the quote char.

						vE = pQuoteChar + escapeQuotesInString(vE.toString(), pQuoteChar) + pQuoteChar;
					}

					vData.append(vE);

					// If we're not the last entry, add a comma

					if ((j < ((List)vEntry).size() - 1))
					{
						// Commas go between cells only. Every written row ends in a newline,
						// including the last.
						vData.append(",");
					}
				}

				// Terminate with a newline

				vData.append("\n");
			}
		}

		return vData.toString();
	}


	/**
	 * Convert a <code>List</code> containing scalar values into a string suitable for displaying to the end-user.
	 *
	 * @param pList A <code>List</code> of scalars to convert.
	 * @return The string to display.
	 */
	public static String convertScalarListToCSVStringForPresentation(List pList)
	{
		StringBuffer vData = new StringBuffer();

		if (pList == null)
		{
			throw new IllegalArgumentException("The List to convert was not specified.");
		}

		// For each entry in the list...

		for (int i = 0; i < pList.size(); i++)
		{
			// Fetch the entry to process

			Object vEntry = pList.get(i);

			if (vEntry != null)
			{
				vEntry = Utils.makeProperString(vEntry.toString());

				// If we're not the first entry, add a comma

				if (vData.length() > 0)
				{
					// The separator depends on what has already been written, so empty leading
					// entries produce no leading comma.
					vData.append(", ");
				}

				vData.append(vEntry);
			}
		}

		return vData.toString();
	}


	/**
	 * This method justifies the passed-in string to the desired length using the desired filler
	 * and justification.
	 *
	 * @param pString		The string to justify.
	 * @param pJustification	The justification type, left or right.
	 * @param pFiller		The (padding) character to justify around.
	 * @param pLength		The desired length string string.
	 * @return				A Jusatified string.
	 * @exception InvalidDataException			The string is already longer than the requested justified length.
	 */
	public static String justifyString(String pString, int pJustification, char pFiller, int pLength) throws InvalidDataException
	{
		StringBuffer vRes = new StringBuffer();

		// setLength pads with NUL characters, which are all overwritten by pFiller below. A
		// negative pLength throws here, before any other check.
		vRes.setLength(pLength);

		// A null input or zero length gives an empty string, whatever the justification.
		if (pString == null || pLength == 0)
		{
			return "";
		}

		if (pString != null && pString.length() > pLength)
		{
			throw new InvalidDataException("The string to pad cannot be longer than the destination string");
		}

		for (int i = 0; i < vRes.length(); i++)
		{
			vRes.setCharAt(i, pFiller);
		}

		if (pJustification == LEFT_JUSTIFIED)
		{
			vRes.replace(0, pString.length(), pString);
		}
		else if (pJustification == RIGHT_JUSTIFIED)
		{
			// For example, "42" with RIGHT_JUSTIFIED, filler '0' and length 5 gives "00042".
			// LEFT_JUSTIFIED gives "42000".
			vRes.replace(pLength - pString.length(), pLength, pString);
		}
		else
		{
			throw new InvalidDataException("Unsupported justification");
		}

		return vRes.toString();
	}


	/**
	 * This method takes an <code>Integer</code> and formats it to string using the size specified.
	 *
	 * @param	pValue			The value to format.
	 * @param	pLength			The length of the value.
	 * @return	A string-formatted version of the number.
	 * @exception	InvalidDataException			The number requested cannot be formatted to this or the string is already longer than the requested left padded length.
	 */
	public static String formatLeadingZero(Integer pValue, int pLength) throws InvalidDataException
	{
		if (pValue == null)
		{
			throw new InvalidDataException("The value to format was not specified");
		}

		StringBuffer vRes = new StringBuffer();

		// Build a formatter for the string.

		for (int i = 0; i < pLength; i++)
		{
			vRes.append('0');
		}

		// A pattern of pLength zeros sets the minimum digit count, so 7 with length 3 gives "007"
		// and -7 gives "-007". Wider values are not cut: 12345 with length 3 gives "12345".
		DecimalFormat vFmt = new DecimalFormat(vRes.toString());

		return vFmt.format(pValue);
	}


	/**
	 * This method takes a <code>Long</code> and formats it to string using the size specified.
	 *
	 * @param	pValue			The value to format.
	 * @param	pLength			The length of the value.
	 * @return	A string-formatted version of the number.
	 * @exception	InvalidDataException			The number requested cannot be formatted to this or the string is already longer than the requested left padded length.
	 */
	public static String formatLeadingZero(Long pValue, int pLength) throws InvalidDataException
	{
		if (pValue == null)
		{
			throw new InvalidDataException("The value to format was not specified");
		}

		StringBuffer vRes = new StringBuffer();

		// Build a formatter for the string.

		for (int i = 0; i < pLength; i++)
		{
			vRes.append('0');
		}

		// Same pattern rule as the Integer version, applied to a long.
		DecimalFormat vFmt = new DecimalFormat(vRes.toString());

		return vFmt.format(pValue);
	}


	/**
	 * format a decimal according to a user-specified format.
	 *
	 * @param	pValue			The value to format.
	 * @param	pPattern		The format pattern to use.
	 * @return	A string-formatted version of the number.
	 * @exception	InvalidDataException			The number requested cannot be formatted to this or the string is already longer than the requested left padded length.
	 */

	public static String formatDecimal(Double pValue, String pPattern) throws InvalidDataException
	{
		if (pValue == null)
		{
			throw new InvalidDataException("The value to format was not specified");
		}

		// Build a formatter for the string.

		DecimalFormat vFmt = new DecimalFormat(pPattern);

		// A malformed pPattern has already made the DecimalFormat constructor throw
		// IllegalArgumentException, not InvalidDataException. Rounding is half-even by default.
		return vFmt.format(pValue);
	}


	/**
	 * This method takes an object, computes its hex array value then
	 * converts it to string of hex digits.  To get back to the original
	 * value the process is reversed using the hexDecodeAsBytes
	 * method.
	 *
	 * @param pObject The object to process
	 * @return The appropriately formatted String
	 */

	public static String hexEncodeAsString(Object pObject)
	{
		if (pObject == null)
		{
			return null;
		}

		// getBytes uses the platform default charset, so the same text can encode differently on
		// another platform.
		return hexEncodeAsString(pObject.toString().getBytes());
	}


	/**
	 * This method converts a byte array to a string of hex digits.  To get back to the
	 * original value the process is reversed using the hexDecodeAsBytes
	 * method.
	 *
	 * @param pData The array to process
	 * @return The appropriately formatted String
	 */

	public static String hexEncodeAsString(byte[] pData)
	{
		if (pData == null)
		{
			return null;
		}

		StringBuffer vRes = new StringBuffer();

		int vLength = pData.length;

		for (int i = 0; i < vLength; i++)
		{
			// Masking turns a negative byte into 0 to 255. Without it, (byte)-1 would print as
			// ffffffff instead of FF.
			int vExpandedByte = pData[i] & 0xFF;

			String vHex = Integer.toHexString(vExpandedByte).toUpperCase();

			// Pads to two digits so that every byte takes exactly two characters, so 10 gives 0A.
			// hexDecodeAsBytes relies on this fixed width.
			vRes.append((vHex.length() < 2 ? "0" + vHex : vHex));
		}

		return vRes.toString();
	}


	/**
	 * This method converts a string of hex digits back to an array of bytes.
	 *
	 * @param pString The string to process
	 * @return The bytes
	 */

	public static byte[] hexDecodeAsBytes(String pString)
	{
		if (pString == null)
		{
			return null;
		}

		// Two characters make one byte. An odd trailing character is ignored.
		int vLen = pString.length() >> 1;

		byte[] vRes = new byte[vLen];

		int i = 0;

		for (int j = 0; j < vLen; j++)
		{
			// parseInt accepts either letter case and throws NumberFormatException on non-hex
			// digits. The cast maps values above 7F back to negative bytes, so FF gives -1.
			vRes[j] = (byte)Integer.parseInt(pString.substring(i, i + 2), 16);

			i += 2;
		}

		return vRes;
	}


	/**
	 * This method wraps all long lines in the supplied <code>String</code> to fit
	 * within the desired column width and returns the result.
	 *
	 * @param pStringToWrap	The string to word-wrap.
	 * @param pColumn		The desired column to wrap at.
	 * @param pHardWrap		Hard or soft wrap.
	 * @return	The wrapped string, or null if the input string is null.
	 */

	public static String wrapString(String pStringToWrap, int pColumn, boolean pHardWrap)
	{
		if (pStringToWrap == null)
		{
			return null;
		}

		String vLine;

		StringBuffer vNewString = new StringBuffer();

		String vStringToWrap = pStringToWrap;

		String vDelimiters = "\r\n";

		// CRLF must be tested before a lone CR, or CR would become the delimiter and each line
		// would keep a leading LF. Only one line-ending style is ever used as the delimiter.
		if (pStringToWrap.indexOf("\r\n") != -1)
		{
			// String has Windows newlines

			vDelimiters = "\n";

			// Normalizes to LF so that a single delimiter splits the text.
			vStringToWrap = StringUtils.replaceAll(vStringToWrap, "\r\n", "\n");
		}
		else if (pStringToWrap.indexOf("\r") != -1)
		{
			// String has Macintosh newlines

			vDelimiters = "\r";
		}
		else if (pStringToWrap.indexOf("\n") != -1)
		{
			// String has Unix newlines

			vDelimiters = "\n";
		}

		IntelligentStringTokenizer vST = new IntelligentStringTokenizer(vStringToWrap, vDelimiters, "", "");

		while (vST.hasMoreTokens())
		{
			vLine = vST.nextToken();

			// Every output line ends in "\n", whatever the input used, including the last line.
			if (vLine.length() > pColumn)
			{
				int vPos;

				while (vLine.length() > pColumn)
				{
					vPos = pColumn;

					// Safe to assume position because we checked length above

					if (!pHardWrap)
					{
						// Searches back from pColumn inclusive for the last whitespace. If none is
						// found, vPos stays at pColumn and the word is cut there. "hello world" at
						// column 5 breaks at the space, giving "hello" and "world".
						for (int i = pColumn; i >= 0; i--)
						{
							if (Character.isWhitespace(vLine.charAt(i)))
							{
								vPos = i;

								break;
							}
						}
					}

					// With hard wrap, "abcdefgh" at column 3 gives abc, def and gh.
					vNewString.append(vLine.substring(0, vPos)).append("\n");

					// Chomp off the whitespace at the start, keeping other characters

					int vSkip = (vPos == 0 || Character.isWhitespace(vLine.charAt(vPos))) ? 1 : 0;

					// The whitespace at the break is dropped. At vPos 0 one character is always
					// skipped so that vLine shrinks; otherwise vLine would be unchanged and the
					// loop would never end.
					vLine = vLine.substring(vPos + vSkip);
				}

				// A remainder left empty by the last break adds no extra line.
				if (vLine.length() > 0)
				{
					vNewString.append(vLine).append("\n");
				}
			}
			else
			{
				vNewString.append(vLine).append("\n");
			}
		}

		return vNewString.toString();
	}
}
