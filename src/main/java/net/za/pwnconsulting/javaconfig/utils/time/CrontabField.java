package net.za.pwnconsulting.javaconfig.utils.time;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.StringTokenizer;

import net.za.pwnconsulting.javaconfig.utils.Utils;

/**
 * Holds the values one crontab field allows, sorted ascending and without duplicates, all within
 * the bounds the caller gives.
 */
@SuppressWarnings("unchecked")
class CrontabField
	{
	private List mValues;
	
	public CrontabField (String pField, int pLowerBound, int pUpperBound) throws CrontabException
		{
		mValues = new ArrayList();
		
		if (Utils.isEmptyString(pField))
			{
			throw new CrontabException("Field was not specified");
			}
		
		// A dash by itself is a day field that the other day field overrides: it stays empty.
		if (pField.equals("-"))
			{
			return;
			}
		
		// If this is an asterisk by itself field populate it with all possible values.
		if (pField.indexOf("*") != -1 && pField.indexOf("/") == -1)
			{
			fillArray(mValues, pLowerBound, pUpperBound, 1);
			}
		// Asterisk followed by slash.
		else if (pField.indexOf("*") != -1 && pField.indexOf("/") != -1)
			{
			StringTokenizer vST = new StringTokenizer(pField, "/");
			String vEvery = null;
			// The token before the slash is discarded; only the interval after it is used.
			if (vST.hasMoreTokens()) vST.nextToken();
			if (vST.hasMoreTokens()) vEvery = vST.nextToken();
			
			// The interval becomes the step of fillArray, so it must parse as an integer.
			if (!Utils.isValidInteger(vEvery))
				{
				throw new CrontabException("Invalid interval specifier in crontab entry [" + pField + "]");
				}
			
			fillArray(mValues, pLowerBound, pUpperBound, Utils.getInt(vEvery));
			}
		// If this should run on specific Minutes. this could include a range specifier. ie 1, 2, 3, 4-10, 13-23
		else
			{
			StringTokenizer vST = new StringTokenizer(pField, ",");
			while (vST.hasMoreTokens())
				{
				String vToken = vST.nextToken();
				
				if (vToken.indexOf("-") == -1)
					{
					if (!Utils.isValidInteger(vToken))
						{
						throw new CrontabException("Invalid crontab entry [" + pField + "]");
						}
					else
						{
						// A single value is added as a one-element range.
						fillArray(mValues, Integer.parseInt(vToken), Integer.parseInt(vToken), 1);
						}
					}
				else
					{
					StringTokenizer vST2 = new StringTokenizer(vToken, "-");
					String vLowerBound = null;
					String vUpperBound = null;
					
					if (vST2.hasMoreTokens()) vLowerBound = vST2.nextToken();
					if (vST2.hasMoreTokens()) vUpperBound = vST2.nextToken();
					
					// StringTokenizer skips empty tokens, so "5-" yields only a lower bound and is
					// rejected here.
					if (vLowerBound == null || vUpperBound == null)
						{
						throw new CrontabException("Invalid crontab entry [" + pField + "]");
						}
					
					fillArray(mValues, Integer.parseInt(vLowerBound), Integer.parseInt(vUpperBound), 1);
					}
				}
			}
		
		// Sort and remove. redundant
		if (!mValues.isEmpty())
			{
			// Sorting must come before the duplicate removal below, and getNextHighestElement
			// depends on the ascending order.
			Collections.sort(mValues);

			// Explicit values and ranges are checked against the bounds only here. Asterisk forms
			// are in range by construction.
			if (((Integer)Collections.min(mValues)).intValue() < pLowerBound
				|| ((Integer)Collections.max(mValues)).intValue() > pUpperBound)
				{
				throw new CrontabException("Lower or Upper bound violated");
				}
				
			// Now remove redundant ones
			List vValues = new ArrayList();
			// The list is sorted, so keeping first occurrences leaves it strictly ascending, e.g.
			// "1,3,1-3" becomes 1,2,3.
			for (int i = 0; i < mValues.size(); i++)
				{
				if (!vValues.contains(mValues.get(i)))
					{
					vValues.add(mValues.get(i));
					}
				}
			
			mValues = vValues;
			}
		}
	
	/**
	 * Returns the next element in the list that is >= to what is passed as a parameter.
	 * It assumes that the array is sorted.
	 * @param pValue - The value to feed the slot system.
	 * @return Integer - the value provided if found else lowest available value.
	 * @throws CrontabException (internal error)
	 */
	int getNextHighestElement (int pValue) throws CrontabException
		{
		// Returns the smallest value that is at least pValue. With values 0,15,30,45, an input of
		// 20 returns 30.
		for (int i = 0; i < mValues.size(); i++)
			{
			if (((Integer)mValues.get(i)).intValue() >= pValue)
				{
				// Found highest possible
				return (((Integer)mValues.get(i)).intValue());
				}						
			}
		
		// Reached end but we have values
		for (int i = 0; i < mValues.size(); i++)
			{
			// Reaching here means every value is below pValue, so this returns the first, smallest
			// value: the wrap into the next cycle. An input of 50 with 0,15,30,45 returns 0.
			if (((Integer)mValues.get(i)).intValue() < pValue)
				{
				// Found highest possible
				return (((Integer)mValues.get(i)).intValue());
				}						
			}			
		
		// Empty... maybe every field
		if (mValues.size() == 0)
			{
			// An empty field, such as "-", yields -1.
			return -1;
			}
		
		// Redundant... but better to be sure we aren't ignoring a case. we should never reach this point.
		throw new CrontabException("Internal Error: Unexpected flow of control in code in method getNextHighestElement()");
		}
	
	/**
	 * @param pValue - The value to feed the slot system.
	 * @return boolean - True matches match else false.
	 */
	public boolean isMatch (int pValue)
		{
		return (mValues.contains(new Integer(pValue)));
		}
	
	/**
	 * @return true if this slot is empty.
	 */
	public boolean isEmpty ()
		{
		return (mValues.isEmpty());
		} 
	
	/**
	 * Populate values.
	 * @param pValues
	 * @param pLowerBound
	 * @param pUpperBound
	 * @param pInterval
	 * @throws CrontabException
	 */
	private void fillArray (List pValues, int pLowerBound, int pUpperBound, int pInterval) throws CrontabException
		{
		// Ranges such as "10-5" are rejected here. pInterval must be at least 1 for the loop to
		// advance. The last value can stop short of the upper bound: step 7 over 0..59 ends at 56.
		if (pLowerBound > pUpperBound) throw new CrontabException("LowerBound cannot be bigger than UpperBound");
		for (int i = pLowerBound; i <= pUpperBound; i += pInterval)
			{
			pValues.add(new Integer(i));
			}
		}
		
	
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public String toString()
		{
		return (mValues.toString());
		}
	}
