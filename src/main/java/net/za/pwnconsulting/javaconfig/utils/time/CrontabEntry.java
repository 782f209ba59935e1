/*
 * Parses a five-field crontab string (minute, hour, day of month, month, day of week) into
 * CrontabField objects, tests whether a Calendar matches them, and searches forward for the next
 * matching minute. getNextScheduledDate first fixes minute and hour from the next allowed values,
 * moves to the next day when that time is earlier than the input, and then steps one day at a time
 * through isMatch for up to 367 checks.
 */
package net.za.pwnconsulting.javaconfig.utils.time;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.StringTokenizer;

/**
* This class understands a crontab entry
**/
public class CrontabEntry
{
  private CrontabField mMinute;
  private CrontabField mHour;
  private CrontabField mDayOfMonth;
  private CrontabField mMonth;
  private CrontabField mDayOfWeek;
  private String mRawCrontabEntry;

  public CrontabEntry(String pCrontabEntry) throws CrontabException
  {
    this.mRawCrontabEntry=pCrontabEntry;
    // Runs of spaces count as one separator; tokens after the fifth are ignored and missing fields
    // stay null.
    StringTokenizer vST=new StringTokenizer(pCrontabEntry, " ");
    String vMinute=null;
    String vHour=null;
    String vDayOfMonth=null;
    String vMonth=null;
    String vDayOfWeek=null;
    if (vST.hasMoreTokens())
    {
      vMinute=vST.nextToken();
    }
    if (vST.hasMoreTokens())
    {
      vHour=vST.nextToken();
    }
    if (vST.hasMoreTokens())
    {
      vDayOfMonth=vST.nextToken();
    }
    if (vST.hasMoreTokens())
    {
      vMonth=vST.nextToken();
    }
    if (vST.hasMoreTokens())
    {
      vDayOfWeek=vST.nextToken();
    }
    mMinute=new CrontabField(vMinute, 0, 59);
    mHour=new CrontabField(vHour, 0, 23);
    // isMatch ORs the two day fields, so when only one of them is restricted the other is built
    // from "-" over 0..0 instead of its own "*"; the day-of-week field gets the mirrored treatment
    // below.
    if (vDayOfWeek!=null && !vDayOfWeek.equals("*") && vDayOfMonth!=null && vDayOfMonth.equals("*"))
    {
      mDayOfMonth=new CrontabField("-", 0, 0);
    }
    else
    {
      mDayOfMonth=new CrontabField(vDayOfMonth, 1, 31);
    }
    mMonth=new CrontabField(vMonth, 1, 12);
    if (vDayOfWeek!=null && vDayOfWeek.equals("*") && vDayOfMonth!=null && !vDayOfMonth.equals("*"))
    {
      mDayOfWeek=new CrontabField("-", 0, 0);
    }
    else
    {
      mDayOfWeek=new CrontabField(vDayOfWeek, 0, 6);
    }
  } // Constructor

  public boolean isMatch(Calendar pDate) throws CrontabException
  {
    if (pDate==null)
    {
      throw new CrontabException("Date was not specified");
    }
    int vMinute=pDate.get(Calendar.MINUTE);
    int vHour=pDate.get(Calendar.HOUR_OF_DAY);
    int vDayOfMonth=pDate.get(Calendar.DAY_OF_MONTH);
    // Calendar months are zero-based and weekdays run Sunday=1 to Saturday=7, so both shift to
    // crontab numbering: months 1..12, Sunday=0.
    int vMonth=pDate.get(Calendar.MONTH)+1;
    int vDayOfWeek=pDate.get(Calendar.DAY_OF_WEEK)-1;
    // A day-of-month field that accepts 31 also accepts the last day of shorter months, e.g. 30
    // April or 28 February in a non-leap year.
    if (
         mMinute.isMatch(vMinute) &&
         mHour.isMatch(vHour) &&
         (
           mMonth.isMatch(vMonth)
         ) &&
         (
           mDayOfMonth.isMatch(vDayOfMonth) ||
           ( mDayOfMonth.isMatch(31) && pDate.getActualMaximum(Calendar.DAY_OF_MONTH)==vDayOfMonth  ) ||
           mDayOfWeek.isMatch(vDayOfWeek)
         )
       )
    {
      return true;
    }
    else
    {
      return false;
    }
  } // isMatch

  public Calendar getNextScheduledDate(Calendar pNow) throws CrontabException
  {
    Calendar vDate=pNow;
    if (mMinute.isEmpty() && mHour.isEmpty() &&
        mDayOfMonth.isEmpty() && mMonth.isEmpty() &&
        mDayOfWeek.isEmpty())
    {
      // With every field empty, no search is made and a Calendar at Long.MAX_VALUE-1 milliseconds
      // is returned as a far-future date.
      Calendar vC=new GregorianCalendar();
      vC.setTime(new Date(Long.MAX_VALUE-1));
      return vC;
    }
    int vMinute=vDate.get(Calendar.MINUTE);
    int vHour=vDate.get(Calendar.HOUR_OF_DAY);
    // Works on a clone so the caller's Calendar stays unchanged; seconds and milliseconds are
    // zeroed so results fall on whole minutes.
    Calendar vNextScheduledDate=(Calendar)pNow.clone();
    vNextScheduledDate.set(Calendar.MILLISECOND,0);
    vNextScheduledDate.set(Calendar.SECOND,0);
    vNextScheduledDate.set(Calendar.MINUTE, mMinute.getNextHighestElement(vMinute));
    // A chosen minute below the current one means the minute wrapped, so the hour lookup starts
    // one hour later, e.g. at 10:50 a minute result of 15 starts the hour lookup from 11.
    vNextScheduledDate.set(Calendar.HOUR_OF_DAY, mHour.getNextHighestElement(vNextScheduledDate.get(Calendar.MINUTE)<vMinute ? vHour+1 : vHour));
    if (vNextScheduledDate.get(Calendar.HOUR_OF_DAY)!=vHour)
    {
      // Once the hour has moved, any minute in it is later than the input, so the earliest allowed
      // minute is taken.
      vNextScheduledDate.set(Calendar.MINUTE, mMinute.getNextHighestElement(0));
    }
    // A time of day still earlier than the input belongs to tomorrow.
    if (vNextScheduledDate.get(Calendar.HOUR_OF_DAY)<vHour || (vNextScheduledDate.get(Calendar.HOUR_OF_DAY)==vHour && vNextScheduledDate.get(Calendar.MINUTE)<vMinute))
    {
      vNextScheduledDate.add(Calendar.DAY_OF_YEAR, 1);
    }

    int vLoopCheck=0;
    do
    {
      if (isMatch(vNextScheduledDate))
      {
        return vNextScheduledDate;
      }
      // Each later day is tried at its earliest allowed hour and minute.
      vNextScheduledDate.add(Calendar.DAY_OF_YEAR, 1);
      vNextScheduledDate.set(Calendar.HOUR_OF_DAY, mHour.getNextHighestElement(0));
      vNextScheduledDate.set(Calendar.MINUTE, mMinute.getNextHighestElement(0));
    }
    while (++vLoopCheck<=366);
    // Reached only after 367 consecutive day checks have all failed to match.
    throw new CrontabException("Internal Error: Could not determine next scheduled date");

  } // getNextScheduledDate

  public String getRawCrontabEntry()
  {
    return this.mRawCrontabEntry;
  } // getRawCrontabEntry

} // Class
