/*
 * Validates telephone numbers and email addresses entered as optional or mandatory fields. Both
 * checks treat null or whitespace-only input as missing: it fails when mandatory and passes when
 * optional. Telephone numbers are checked character by character, while email addresses are
 * matched against a pattern built once into the static mEmailPattern.
 */
package net.za.pwnconsulting.javaconfig.utils;

import org.apache.regexp.RE;
import org.apache.regexp.REProgram;

public class ValidationUtils
{

    // Pre-compiled regular expression '^[a-zA-Z0-9._%+\-]+@[a-zA-Z0-9.\-]+\.[a-zA-Z]+$'
    private static char[] mEmailPatternInstructions = 
    {
        0x007c, 0x0000, 0x005c, 0x005e, 0x0000, 0x0003, 0x005b, 
        0x0008, 0x0013, 0x0061, 0x007a, 0x0041, 0x005a, 0x0030, 
        0x0039, 0x002e, 0x002e, 0x005f, 0x005f, 0x0025, 0x0025, 
        0x002b, 0x002b, 0x002d, 0x002d, 0x007c, 0x0000, 0x0006, 
        0x0047, 0x0000, 0xffea, 0x007c, 0x0000, 0x0003, 0x004e, 
        0x0000, 0x0003, 0x0041, 0x0001, 0x0004, 0x0040, 0x005b, 
        0x0005, 0x000d, 0x0061, 0x007a, 0x0041, 0x005a, 0x0030, 
        0x0039, 0x002e, 0x002e, 0x002d, 0x002d, 0x007c, 0x0000, 
        0x0006, 0x0047, 0x0000, 0xfff0, 0x007c, 0x0000, 0x0003, 
        0x004e, 0x0000, 0x0003, 0x0041, 0x0001, 0x0004, 0x002e, 
        0x005b, 0x0002, 0x0007, 0x0061, 0x007a, 0x0041, 0x005a, 
        0x007c, 0x0000, 0x0006, 0x0047, 0x0000, 0xfff6, 0x007c, 
        0x0000, 0x0003, 0x004e, 0x0000, 0x0003, 0x0024, 0x0000, 
        0x0003, 0x0045, 0x0000, 0x0000, 
    };
    /**
     * Built at class load from the precompiled instruction array, so the pattern text is never
     * parsed at runtime and every call reuses this one RE.
     */
    private static RE mEmailPattern = new RE(new REProgram(mEmailPatternInstructions));

    public static boolean isValidTelephoneNumber(String pTelephoneNumber, boolean pMandatory, boolean pAllowSymbols)
    {
        // Together the two guards return early for any null or blank value, so the loop below only
        // sees non-empty text.
        if (pMandatory)
            if (Utils.isEmptyString(pTelephoneNumber))
                return false;

        if (!pMandatory)
            if (Utils.isEmptyString(pTelephoneNumber))
                return true;

        // Each character must be a digit; with pAllowSymbols, '(', ')', '-' and space are also
        // allowed. So "(011) 555-1234" passes only when symbols are allowed, and '+' is always
        // rejected.
        for(int i=0;i<pTelephoneNumber.length();i++)
            if (!Character.isDigit(pTelephoneNumber.charAt(i)))
                if (pAllowSymbols)
                {
                    if ((pTelephoneNumber.charAt(i) != '(') &&
                        (pTelephoneNumber.charAt(i) != ')') &&
                        (pTelephoneNumber.charAt(i) != '-') &&
                        (pTelephoneNumber.charAt(i) != ' '))
                        return false;
                }
                else
                    return false;

        return true;
    }

    public static boolean isValidEmailAddress(String pEmailAddress, boolean pMandatory)
    {
        if (pMandatory)
            if (Utils.isEmptyString(pEmailAddress))
                return false;

        if (!pMandatory)
            if (Utils.isEmptyString(pEmailAddress))
                return true;

        // Only non-blank input reaches the pattern, and it is not trimmed first.
        return mEmailPattern.match(pEmailAddress);
    }

}
