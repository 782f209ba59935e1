package net.za.pwnconsulting.javaconfig.utils;

import org.apache.regexp.RE;
import org.apache.regexp.REProgram;

public class ValidationUtils
{

    private static char[] mEmailPatternInstructions = {};
    private static RE mEmailPattern = new RE(new REProgram(mEmailPatternInstructions));

    public static boolean isValidTelephoneNumber(String pTelephoneNumber, boolean pMandatory, boolean pAllowSymbols)
    {
        if (pMandatory)
            if (Utils.isEmptyString(pTelephoneNumber))
                return false;

        if (!pMandatory)
            if (Utils.isEmptyString(pTelephoneNumber))
                return true;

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

        return mEmailPattern.match(pEmailAddress);
    }

}
