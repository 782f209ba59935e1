/*
 * Turns any value into a string: null becomes the text "null", BigDecimal is written in plain
 * notation without trailing zeros, dates and times are formatted with patterns fixed at
 * construction, and every other value uses its toString. A caller builds one instance with
 * optional date and time patterns, then calls coerceValueToString as often as needed; the instance
 * holds only those patterns and two flags.
 */
package net.za.pwnconsulting.javaconfig.beans;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;

import org.apache.log4j.Logger;

/**
 * Coercions for converting objects to strings
 */
public class StringCoercions
{
    /**
     * Used when no date pattern, or an empty one, is given; joined with the time pattern for
     * timestamps, e.g. "2006-03-01 14:05:09".
     */
    private static final String DEFAULT_DATE_FORMAT = "yyyy-MM-dd";
    private static final String DEFAULT_TIME_FORMAT = "HH:mm:ss";

    private final String mDateFormat;
    private final String mTimeFormat;
    protected final Logger mLogger = Logger.getLogger(getClass().getName());

    /**
     * Record whether the constructor substituted the matching default pattern.
     */
    private final boolean mDateFormatNotSpecified;
    private final boolean mTimeFormatNotSpecified;

    /**
     * Falls back to both default patterns.
     */
    public StringCoercions()
    {
        this(null, null);
    }

    public StringCoercions(String pDateFormat,
                           String pTimeFormat)
    {
        // Null and "" are treated alike, so a blank configuration value selects the default
        // instead of producing an empty pattern.
        if ((pDateFormat == null) || pDateFormat.equals(""))
        {
            mDateFormat = DEFAULT_DATE_FORMAT;
            mDateFormatNotSpecified = true;
        }
        else
        {
            mDateFormat = pDateFormat;
            mDateFormatNotSpecified = false;
        }

        if ((pTimeFormat == null) || pTimeFormat.equals(""))
        {
            mTimeFormat = DEFAULT_TIME_FORMAT;
            mTimeFormatNotSpecified = true;
        }
        else
        {
            mTimeFormat = pTimeFormat;
            mTimeFormatNotSpecified = false;
        }
    }

    public String coerceValueToString(Object pValue)
            throws CoercionException
    {
        String vRes = "";

        if (pValue == null)
        {
            // Null yields the four-character text "null", not an empty string.
            vRes = "null";
        }
        else
        {
            if (pValue instanceof Integer)
            {
                vRes = pValue.toString(); // Should be safe
            }
            else if (pValue instanceof Short)
            {
                vRes = pValue.toString(); // Should be safe
            }
            else if (pValue instanceof Long)
            {
                vRes = pValue.toString(); // Should be safe
            }
            else if (pValue instanceof Double)
            {
                vRes = pValue.toString(); // Should be safe
            }
            else if (pValue instanceof Float)
            {
                vRes = pValue.toString(); // Should be safe
            }
            else if (pValue instanceof Boolean)
            {
                vRes = pValue.toString(); // Should be safe
            }
            else if (pValue instanceof Character)
            {
                vRes = pValue.toString(); // Should be safe
            }
            else if (pValue instanceof Byte)
            {
                vRes = pValue.toString(); // Should be safe
            }
            else if (pValue instanceof BigDecimal)
            {
                // Stripping alone can leave exponent notation, e.g. 100.00 becomes 1E+2, so
                // toPlainString then prints "100".
                vRes = ((BigDecimal) pValue).stripTrailingZeros().toPlainString();
            }
            else if (pValue instanceof java.math.BigInteger)
            {
                vRes = pValue.toString(); // Should be safe
            }
            else if (pValue instanceof String)
            {
                vRes = pValue.toString(); // Should be safe
            }
            else if (pValue instanceof java.sql.Date) // Sub class of java.util.Date
            {
                // The three java.sql types must be tested before java.util.Date, or they would all
                // get the combined date-and-time pattern; each call builds its own
                // SimpleDateFormat, so no formatter is shared between calls.
                vRes = new SimpleDateFormat(mDateFormat).format(pValue);
            }
            else if (pValue instanceof java.sql.Timestamp) // Sub class of java.util.Date
            {
                vRes = new SimpleDateFormat(mDateFormat + " " + mTimeFormat).format(pValue);
            }
            else if (pValue instanceof java.sql.Time) // Sub class of java.util.Date
            {
                // Time values keep only the time pattern, e.g. "14:05:09".
                vRes = new SimpleDateFormat(mTimeFormat).format(pValue);
            }
            else if (pValue instanceof java.util.Date)
            {
                vRes = new SimpleDateFormat(mDateFormat + " " + mTimeFormat).format(pValue);
            }
            else
            {
                // Any other type relies on its own toString.
                vRes = pValue.toString(); // Should be safe
            }
        }

        return vRes;
    }
}
