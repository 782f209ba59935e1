/*
 * Static helpers shared across the configuration code. They check whether strings parse as numbers
 * or booleans, and convert strings and boxed values to primitives, with -1 returned for a null
 * box. They map booleans to and from caller-chosen marker strings, trim and compare strings, copy
 * dates between java.util and java.sql types, and cast Object arrays element by element. They also
 * serialize objects to bytes and pack lists of bit values into a long and back. No state is
 * shared, and the validators build on isEmptyString.
 */
package net.za.pwnconsulting.javaconfig.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.za.pwnconsulting.javaconfig.exceptions.InternalConsistencyException;

public class Utils
{

    /**
     * Private, so the class is used only through its static methods.
     */
    private Utils()
    {
    }

    /**
     * Returns false for null, empty or whitespace-only input, and otherwise reports whether
     * Long.parseLong threw. The text is not trimmed before parsing, so " 5" passes the emptiness
     * check but fails to parse and gives false.
     */
    public static boolean isValidLong(String pLong)
    {
        try
        {
            if (isEmptyString(pLong))
                return false;
            Long.parseLong(pLong);
            return true;
        }
        catch (NumberFormatException e)
        {
            return false;
        }
    }

    /**
     * Same approach as isValidLong, but bounded by int range, so "2147483648" gives false here
     * while isValidLong accepts it.
     */
    public static boolean isValidInteger(String pInteger)
    {
        try
        {
            if (isEmptyString(pInteger))
                return false;
            Integer.parseInt(pInteger);
            return true;
        }
        catch (NumberFormatException e)
        {
            return false;
        }
    }

    /**
     * Double.parseDouble also accepts forms such as "NaN", "Infinity" and a type suffix like
     * "1.5d", so those count as valid.
     */
    public static boolean isValidDouble(String pDouble)
    {
        try
        {
            if (isEmptyString(pDouble))
                return false;
            Double.parseDouble(pDouble);
            return true;
        }
        catch (NumberFormatException e)
        {
            return false;
        }
    }

    /**
     * Accepts anything the BigDecimal string constructor does, including exponent notation like
     * "1E+3", with no range limit.
     */
    public static boolean isValidBigDecimal(String pBigDecimal)
    {
        try
        {
            if (isEmptyString(pBigDecimal))
                return false;
            new BigDecimal(pBigDecimal);
            return true;
        }
        catch (NumberFormatException e)
        {
            return false;
        }
    }

    /**
     * Only decimal digits with an optional leading sign pass; "1.0" gives false because BigInteger
     * rejects a fraction.
     */
    public static boolean isValidBigInteger(String pBigInteger)
    {
        try
        {
            if (isEmptyString(pBigInteger))
                return false;
            new BigInteger(pBigInteger);
            return true;
        }
        catch (NumberFormatException e)
        {
            return false;
        }
    }

    /**
     * Only the words true and false, in any letter case, qualify; "yes", "1" or " true" with a
     * space give false, and null gives false without throwing.
     */
    public static boolean isValidBoolean(String pBoolean)
    {
        if ((pBoolean != null) && (pBoolean.equalsIgnoreCase("true") || pBoolean.equalsIgnoreCase("false")))
            return true;
        else
            return false;
    }

    /**
     * No checks of its own: Integer.parseInt throws NumberFormatException for null, empty or
     * out-of-range text, which callers can pre-check with isValidInteger.
     */
    public static int getInt(String pInteger) throws NumberFormatException
    {
        return Integer.parseInt(pInteger);
    }

    public static long getLong(String pLong) throws NumberFormatException
    {
        return Long.parseLong(pLong);
    }

    /**
     * Range is -32768 to 32767, so "40000" throws NumberFormatException.
     */
    public static short getShort(String pShort) throws NumberFormatException
    {
        return Short.parseShort(pShort);
    }

    /**
     * Null maps to -1, so the result cannot tell a null apart from a genuine -1.
     */
    public static int getInt(Integer pInteger)
    {
        if (pInteger == null)
            return -1;
        return pInteger.intValue();
    }

    /**
     * Same null-to-minus-one rule as getInt(Integer), with the short widened to int on return.
     */
    public static int getShort(Short pShort)
    {
        if (pShort == null)
            return -1;
        return pShort.shortValue();
    }

    public static long getLong(Long pLong)
    {
        if (pLong == null)
            return -1L;
        return pLong.longValue();
    }

    /**
     * Null maps to -1, and values below -1 throw NumberFormatException; -1, zero and positives
     * pass through unchanged, e.g. -5 throws while -1 returns -1.
     */
    public static int getPositiveInt(Integer pInteger)
    {
        if (pInteger == null)
            return -1;
        if (pInteger.intValue() < -1)
            throw new NumberFormatException("The integer passed is negative, this method only accepts positive numbers");
        return pInteger.intValue();
    }

    /**
     * Same rules as getPositiveInt, with the short widened to int.
     */
    public static int getPositiveShort(Short pShort)
    {
        if (pShort == null)
            return -1;
        if (pShort.shortValue() < -1)
            throw new NumberFormatException("The short passed is negative, this method only accepts positive numbers");
        return pShort.shortValue();
    }

    /**
     * Same rules as getPositiveInt, for long values.
     */
    public static long getPositiveLong(Long pLong)
    {
        if (pLong == null)
            return -1L;
        if (pLong.longValue() < -1L)
            throw new NumberFormatException("The long passed is negative, this method only accepts positive numbers");
        return pLong.longValue();
    }

    /**
     * Validates first because Boolean.valueOf maps every string other than a case-insensitive
     * "true" to false; without the check "yes" would quietly become false instead of raising
     * NumberFormatException.
     */
    public static boolean getBool(String pBool) throws NumberFormatException
    {
        if (!isValidBoolean(pBool))
            throw new NumberFormatException("Can't convert string [" + pBool + "] into type boolean");
        return Boolean.valueOf(pBool).booleanValue();
    }

    public static Boolean getBoolFromChar(String pBool, Boolean pDefaultValue) throws NumberFormatException
    {
        Boolean v1 = getBoolFromChar(pBool, "", "", null);
        Boolean v2 = getBoolFromChar(pBool, "", "", null);

        if (v1 != null)
            return v1;

        if (v2 != null)
            return v2;

        return pDefaultValue;
    }

    /**
     * Compares case-insensitively by upper-casing both sides, and pTrue is tested before pFalse,
     * so markers that are equal ignoring case give TRUE. A null argument, or input matching
     * neither marker, returns pDefaultValue; e.g. ("y", "Y", "N", null) gives TRUE and ("x", "Y",
     * "N", FALSE) gives FALSE.
     */
    public static Boolean getBoolFromChar(String pBool, String pTrue, String pFalse, Boolean pDefaultValue) throws NumberFormatException
    {

        if ((pBool == null) || (pTrue == null) || (pFalse == null))
            return pDefaultValue;

        if (pBool.toUpperCase().equals(pTrue.toUpperCase()))
            return new Boolean(true);

        if (pBool.toUpperCase().equals(pFalse.toUpperCase()))
            return new Boolean(false);

        return pDefaultValue;
    }

    public static String getCharFromBool(Boolean pBool, String pDefaultValue)
    {
        return getCharFromBool(pBool, "", "", pDefaultValue);
    }

    /**
     * Reverse of the four-argument getBoolFromChar: a null flag or a null marker returns
     * pDefaultValue, otherwise the matching marker is returned unchanged.
     */
    public static String getCharFromBool(Boolean pBool, String pTrue, String pFalse, String pDefaultValue)
    {
        if ((pBool == null) || (pTrue == null) || (pFalse == null))
            return pDefaultValue;

        if (pBool.booleanValue())
            return pTrue;
        else
            return pFalse;
    }

    /**
     * Whitespace-only text counts as empty because of the trim, so "  " returns true; the null
     * test comes first so trim is never called on null.
     */
    public static boolean isEmptyString(String pValue)
    {
        if ((pValue == null) || pValue.trim().equals(""))
            return true;
        return false;
    }

    /**
     * Two nulls are equal and a single null is not, so null does not equal "". Otherwise both
     * sides are trimmed before comparing, so " a" equals "a ".
     */
    public static boolean isEquals(String pString1, String pString2)
    {
        if ((pString1 == null) && (pString2 == null))
            return true;

        if (pString1 == null)
            return false;

        if (pString2 == null)
            return false;

        return makeProperString(pString1).equals(makeProperString(pString2));
    }

    /**
     * Compares by value with equals, not by reference, and treats two nulls as equal.
     */
    public static boolean isEquals(Integer pInteger1, Integer pInteger2)
    {
        if ((pInteger1 == null) && (pInteger2 == null))
            return true;

        if (pInteger1 == null)
            return false;

        if (pInteger2 == null)
            return false;

        return pInteger1.equals(pInteger2);
    }

    /**
     * Returns the trimmed text, or null for null or whitespace-only input; e.g. " ab " becomes
     * "ab" and "  " becomes null.
     */
    public static String emptyAsNull(String pValue)
    {
        if ((pValue == null) || pValue.trim().equals(""))
            return null;
        return pValue.trim();
    }

    /**
     * Null becomes "" and anything else is trimmed, so the result is never null.
     */
    public static String makeProperString(String pValue)
    {
        if (pValue == null)
            return "";
        return pValue.trim();
    }

    /**
     * Calls toString before trimming, so an Integer 5 gives "5".
     */
    public static String makeProperString(Object pValue)
    {
        if (pValue == null)
            return "";
        return pValue.toString().trim();
    }

    /**
     * Copies the millisecond timestamp into a new java.sql.Date; null stays null.
     */
    public static java.sql.Date makeSQLDate(java.util.Date pDate)
    {
        if (pDate == null)
            return null;
        return new java.sql.Date(pDate.getTime());
    }

    public static java.util.Date makeDateFromSQLDate(java.sql.Date pDate)
    {
        if (pDate == null)
            return null;
        return new java.util.Date(pDate.getTime());
    }

    /**
     * Timestamp.getTime includes only whole milliseconds, so nanos below a millisecond are dropped
     * in the copy.
     */
    public static java.util.Date makeDateFromSQLDate(java.sql.Timestamp pDate)
    {
        if (pDate == null)
            return null;
        return new java.util.Date(pDate.getTime());
    }

    /**
     * Casts element by element into a new array; null entries stay null, and an element that is
     * not an Integer throws ClassCastException at the cast.
     */
    public static Integer[] toIntegerArray(Object[] pArray)
    {
        if (pArray == null)
            return null;
        Integer[] vArray = new Integer[pArray.length];
        for(int i=0;i<pArray.length;i++)
        {
            vArray[i] = (Integer) pArray[i];
        }
        return vArray;
    }

    /**
     * Same element-wise cast as toIntegerArray, for String.
     */
    public static String[] toStringArray(Object[] pArray)
    {
        if (pArray == null)
            return null;
        String[] vArray = new String[pArray.length];
        for(int i=0;i<pArray.length;i++)
        {
            vArray[i] = (String) pArray[i];
        }
        return vArray;
    }

    /**
     * Same element-wise cast as toIntegerArray, for Pair.
     */
    public static Pair[] toPairArray(Object[] pArray)
    {
        if (pArray == null)
            return null;
        Pair[] vArray = new Pair[pArray.length];
        for(int i=0;i<pArray.length;i++)
        {
            vArray[i] = (Pair) pArray[i];
        }
        return vArray;
    }

    /**
     * Arrays.asList returns a fixed-size list backed by pArray, so add and remove throw
     * UnsupportedOperationException and set writes through to the array.
     */
    public static List arrayToArrayList(Object[] pArray)
    {
        if (pArray == null)
            return null;
        return Arrays.asList(pArray);
    }

    /**
     * Uses standard Java serialization, so pObject and all it references must be Serializable or
     * writeObject throws NotSerializableException. flush pushes buffered block data into the byte
     * stream before toByteArray reads it.
     */
    public static byte[] serializeObject(Object pObject) throws IOException
    {
        if (pObject == null)
            return null;
        ByteArrayOutputStream vBOS = new ByteArrayOutputStream();
        ObjectOutputStream vOOS = new ObjectOutputStream(vBOS);
        vOOS.writeObject(pObject);
        vOOS.flush();
        return vBOS.toByteArray();
    }

    /**
     * Reads one object back from bytes made by serializeObject; ClassNotFoundException is raised
     * when the object's class is not on the classpath.
     */
    public static Object deserializeObject(byte[] pObject) throws IOException, ClassNotFoundException
    {
        if (pObject == null)
            return null;
        return new ObjectInputStream(new ByteArrayInputStream(pObject)).readObject();
    }

    /**
     * ORs each non-null element's long value together, so [1, 4, 8] gives 13 and overlapping
     * values like [3, 1] give 3 rather than a sum. An empty list gives 0. Only the first element's
     * type is checked up front, so a later non-Number element fails with ClassCastException in the
     * loop.
     */
    public static long convertListOfBitValuesToInteger(List pBitList)
    {
        if (pBitList == null)
            throw new InternalConsistencyException("The bit list was not specified");
        if (pBitList.size() > 0)
            if (pBitList.get(0) != null)
                if (!(pBitList.get(0) instanceof Number))
                    throw new ClassCastException("The elements of pBitList should be of type Integer or Long, not [" + pBitList.get(0).getClass().getName() + "]");
        long vRes = 0L;
        Number vBit;
        for(int i=0;i<pBitList.size();i++)
        {
            vBit = (Number) pBitList.get(i);
            if (vBit != null)
                vRes |= vBit.longValue();
        }
        return vRes;
    }

    /**
     * Walks pValue from the lowest bit, adding the value of each set bit; e.g. 13 (binary 1101)
     * gives [1, 4, 8]. Zero or negative input skips the loop and returns an empty list. Values up
     * to 1<<30 are stored as Integer and higher ones as Long, because 1<<31 would overflow to a
     * negative int.
     */
    public static List convertIntegerToListOfBitValues(long pValue)
    {
        List vRes = new ArrayList();
        int vBit = 1;
        long vTmp = pValue;
        while(vTmp > 0)
        {
            if ((vTmp&1) == 1)
                vRes.add(vBit < 32 ? (Number) new Integer(1 << (vBit-1)) : new Long(1L << (vBit-1)));
            vBit++;
            vTmp = vTmp>>1;
        }
        return vRes;
    }

    public static String makeInitialCaps(String pString)
    {
        // Null, empty and whitespace-only input is returned unchanged.
        if (Utils.isEmptyString(pString))
            return pString;

        // We're going to assume that the first character will always have an initial capital:
        StringBuffer vRes = new StringBuffer(pString.toLowerCase());

        // After the whole string is lower-cased, index 0 and each non-whitespace character that
        // follows whitespace are title-cased; e.g. "hELLO  wORLD" becomes "Hello  World".
        for(int i=0;i<vRes.length();i++)
        {
            if ((i==0) ||
                (Character.isWhitespace(vRes.charAt(i-1)) && !Character.isWhitespace(vRes.charAt(i))))
                vRes.setCharAt(i, Character.toTitleCase(vRes.charAt(i)));
        }

        return vRes.toString();
    }

}
