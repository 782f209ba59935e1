package net.za.pwnconsulting.javaconfig.utils;

import java.lang.ref.SoftReference;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * This class represents a period made up of a year and a month
 * and provides useful utilities to work with it.
 *
 */
public class Period extends Date
{
	/**
	 * Static variable to cache our simple formatter.  It's a little quicker this way.
	 */
	private static SoftReference	mSimpleFormatter = null;


	/**
	 * Constructor.
	 */
	public Period()
	{
		super();
	}


	/**
	 * Constructor.
	 *
	 * @param	pDate			The epoch.
	 */
	public Period(long pDate)
	{
		super(pDate);
	}


	/**
	 * Constructor.
	 *
	 * @param	pDate			The date to parse.
	 * @param	pFormat			The format to use.
	 * @exception	ParseException	The passed in date could not be parsed.
	 */
	public Period(String pDate, String pFormat) throws ParseException
	{
		// Locale.US keeps month and day names in the pattern independent of the default locale.
		// The parse uses the default time zone.
		super(new SimpleDateFormat(pFormat, Locale.US).parse(pDate).getTime());
	}


	/**
	 * See if we are before the passed in date.
	 *
	 * @param	pWhen		The date to compare us to.
	 * @return	True if we are before, False otherwise.
	 */
	public boolean before(Date pWhen)
	{
		return (compareTo(pWhen) < 0);
	}


	/**
	 * See if we are after the passed in date.
	 *
	 * @param	pWhen		The date to compare us to.
	 * @return	True if we are after, False otherwise.
	 */
	public boolean after(Date pWhen)
	{
		return (compareTo(pWhen) > 0);
	}


	/**
	 * See if we are before or equal to the passed in date.
	 *
	 * @param	pWhen		The date to compare us to.
	 * @return	True if we are before or equal, False otherwise.
	 */
	public boolean beforeOrEquals(Date pWhen)
	{
		return (compareTo(pWhen) <= 0);
	}


	/**
	 * See if we are after or equal to the passed in date.
	 *
	 * @param	pWhen		The date to compare us to.
	 * @return	True if we are after or equal, False otherwise.
	 */
	public boolean afterOrEquals(Date pWhen)
	{
		return (compareTo(pWhen) >= 0);
	}


	/**
	 * See if dates are equal.
	 *
	 * @param	pWhen		The date to compare us to.
	 * @return	True if the date are in the same year and month.  False otherwise.
	 */
	public boolean equals(Object pWhen)
	{
		return (pWhen instanceof Date && compareTo((Date)pWhen) == 0);
	}


	/**
	 * Make a hash code that agrees with equals.
	 *
	 * @return	A hash code of the year and month.
	 */
	public int hashCode()
	{
		// Uses only the year and the zero-based month, matching compareTo, so all dates in one
		// month hash alike. YEAR 100 with MONTH 11 gives 1211, and the next January gives 1212.
		return (get(Calendar.YEAR) * 12 + get(Calendar.MONTH));
	}


	/**
	 * Add or subtract years, months and/or days to this date.
	 *
	 * @param	pField				The field we are working on.
	 * @param	pAmount				The amount to add or subtract.
	 */
	public void add(int pField, int pAmount)
	{
		Calendar vC = Calendar.getInstance();
		vC.setTime(this);
		// Calendar.add clamps the day when the target month is shorter. For example, the 31st plus
		// one month lands on the last day of a 30-day month.
		vC.add(pField, pAmount);
		setTime(vC.getTime().getTime());
	}


	/**
	 * Get information about the period.
	 *
	 * @param	pField		The field we require the value for.
	 * @return	The value for the requested field.
	 */
	public int get(int pField)
	{
		Calendar vC = Calendar.getInstance();
		vC.setTime(this);
		return vC.get(pField);
	}


	/**
	 * Compare us to another date.
	 *
	 * @param	pAnotherDate		The other date to compare ourselves to.
	 * @return	0 If the the same, > 0 if this Date is after the other Date argument. < 0 if this Date is before the other Date argument.
	 */
	public int compareTo(Date pAnotherDate)
	{
		// Only YEAR and MONTH in the default time zone are compared. Day and time of day are
		// ignored, so any two instants in the same month compare as 0.
		Calendar vThis = Calendar.getInstance();
		vThis.setTime(this);

		Calendar vOther = Calendar.getInstance();
		vOther.setTime(pAnotherDate);

		if (vThis.get(Calendar.YEAR) < vOther.get(Calendar.YEAR) ||
		    (vThis.get(Calendar.YEAR) == vOther.get(Calendar.YEAR) && vThis.get(Calendar.MONTH) < vOther.get(Calendar.MONTH)))
		{
			return -1;
		}
		else if (vThis.get(Calendar.YEAR) == vOther.get(Calendar.YEAR) &&
				 vThis.get(Calendar.MONTH) == vOther.get(Calendar.MONTH))
		{
			return 0;
		}

		return 1;
	}


	/**
	 * See if we fall in between two dates, inclusive.
	 */
	public boolean between(Period pStartDate, Period pEndDate)
	{
		// Inclusive at both ends, at month granularity.
		if (afterOrEquals(pStartDate) && beforeOrEquals(pEndDate))
		{
		    return true;
		}

		return false;
	}


	/**
	 * Override Date's toString() method to return only the year and month.
	 */
	public String toString()
	{
		// Get a parser - soft-cached in this class.

		// We also synchronize so that TimeZone is not accidentally set elsewhere
		// while we are formatting our time.

		DateFormat vFormatter = null;

		// The soft reference may be cleared under memory pressure, and a new formatter is then
		// made. Two threads may each make one here; the last one stored stays cached.
		if (mSimpleFormatter != null)
		{
			vFormatter = (DateFormat)mSimpleFormatter.get();
		}

		if (vFormatter == null)
		{
			vFormatter = new SimpleDateFormat("yyyy-MM", Locale.US);

			mSimpleFormatter = new SoftReference(vFormatter);
		}

		// SimpleDateFormat is not thread-safe, so all use of the shared instance is locked on it.
		// The time zone is reset on each call so that a changed default takes effect.
		synchronized (vFormatter)
		{
			vFormatter.setTimeZone(TimeZone.getDefault());
			return vFormatter.format(this);
		}
	}


	/**
	 * This method returns the number of months difference between two periods.
	 *
	 * @param	pAnotherDate	The Period argument to use in the calculation.
	 * @return	The number of months difference between this period and the supplied date.
	 * @exception	IllegalArgumentException		The date is null
	 */

	public int getMonthsDifference(Period pAnotherDate)
	{
		int vMonthDiff = 0;

		int vSign = 1;

		if (pAnotherDate == null)
		{
			throw new IllegalArgumentException("The date to compare to was not specified");
		}

		// Works on copies because add mutates in place, so this period and the argument stay
		// unchanged.
		Period vC1 = new Period(getTime());

		Period vC2 = new Period(pAnotherDate.getTime());

		// make vC1 earlier than vC2

		if (vC2.before(vC1))
		{
		    // Swap so the loop always counts forward. The sign is restored at the end.
		    Period vTmp = vC1;

		    vC1 = vC2;

		    vC2 = vTmp;

		    vSign = -1;
		}

		// Counts one month per step until the months match, so the cost grows with the gap. Three
		// months apart gives 3, or -3 with the arguments reversed. Day clamping in add does not
		// change the count, since comparison uses year and month only.
		while (vC1.before(vC2))
		{
		     vC1.add(Calendar.MONTH, 1);
		     vMonthDiff++;
		}

		return vMonthDiff * vSign;
	}
}
