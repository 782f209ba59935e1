package net.za.pwnconsulting.javaconfig.utils;

import java.util.ArrayList;
import java.util.List;

import net.za.pwnconsulting.javaconfig.exceptions.InternalConsistencyException;

/**
 * Provide various list-related utility functions.
 *
 */
public class ListUtils
{
	private ListUtils() {}


	/**
	 * Make a new, empty list of the class of the given list, or an <code>ArrayList</code> where that class cannot be
	 * made without arguments (such as a fixed-size or unmodifiable list).
	 *
	 * @param pList The list whose class to use.
	 * @return The new list.
	 */
	private static List newList(List pList)
	{
		try
		{
			// Needs a public no-argument constructor on the list's class. Any failure, such as for
			// a fixed-size or unmodifiable list, falls through to the ArrayList below.
			return (List)pList.getClass().newInstance();
		}
		catch (Exception e)
		{
			return new ArrayList();
		}
	}

	/**
 	 * Make a unique set from the given <code>List</code>
	 *
	 * @param pList The list on which to operate.
	 * @return A unique version of the passed-in list.
	 */
	public static List makeUniqueList(List pList)
	{
		if (pList == null)
		{
			return null;
		}

		try
		{
			List vUnique = newList(pList);

			for (int i = 0; i < pList.size(); i++)
			{
				// contains relies on equals, so the first of each group of equal elements is kept
				// and input order is preserved: [a, b, a, c] gives [a, b, c]. Cost grows with the
				// square of the size.
				if (vUnique.contains(pList.get(i)) == false)
				{
					vUnique.add(pList.get(i));
				}
			}

			return vUnique;
		}
		catch (Exception e)
		{
			// Any runtime failure, including one from the lists' own methods, is rethrown as an
			// InternalConsistencyException with the cause attached.
			throw new InternalConsistencyException("Internal Error: " + e.getMessage(), e);
		}
	}


	/**
	 * See if two lists have any elements in common and return these elements.
	 *
	 * @param pList1 The first list in the comparison.
	 * @param pList2 The second list in the comparison.
	 * @return A <code>List</code> of common elements.
	 */
	public static List intersection(List pList1, List pList2)
	{
		try
		{
			if (pList1 == null || pList2 == null)
			{
				return null;
			}

			List vRes = newList(pList1);

			// Duplicates in pList1 are kept, so [a, a, b] against [a] gives [a, a].
			for (int i = 0; i < pList1.size(); i++)
			{
				if (pList2.contains(pList1.get(i)) == true)
				{
					vRes.add(pList1.get(i));
				}
			}
			return vRes;
		}
		catch (Exception e)
		{
			throw new InternalConsistencyException("Internal Error: " + e.getMessage(), e);
		}
	}


	/**
	 * Combine two lists and return these elements.
	 *
	 * @param pList1 The first list in the union.
	 * @param pList2 The second list in the union.
	 * @return A <code>List</code> of all elements.
	 */
	public static List union(List pList1, List pList2)
	{
		try
		{
			if (pList1 == null && pList2 == null)
			{
				return null;
			}

			// The result takes the class of whichever list is not null, preferring pList1.
			List vRes = newList(pList1 != null ? pList1 : pList2);

			// With one list null, the other is copied whole, duplicates included.
			if (pList1 == null)
			{
				vRes.addAll(pList2);
				return vRes;
			}

			if (pList2 == null)
			{
				vRes.addAll(pList1);
				return vRes;
			}

			// pList1 is copied whole, duplicates included. Only elements of pList2 are checked
			// against what is already there.
			vRes.addAll(pList1);

			for (int i = 0; i < pList2.size(); i++)
			{
				if (vRes.contains(pList2.get(i)) == false)
				{
					vRes.add(pList2.get(i));
				}
			}

			return vRes;
		}
		catch (Exception e)
		{
			throw new InternalConsistencyException("Internal Error: " + e.getMessage(), e);
		}
	}


	/**
	 * Return elements from first list NOT in second list.
	 *
	 * @param pList1 The first list.
	 * @param pList2 The second list.
	 * @return A <code>List</code> of all elements in the first list which are NOT in the second.
	 */
	public static List difference(List pList1, List pList2)
	{
		try
		{
			if (pList1 == null)
			{
				return null;
			}

			List vRes = newList(pList1);

			for (int i = 0; i < pList1.size(); i++)
			{
				// A null pList2 removes nothing, so the result is a plain copy of pList1.
				if (pList2 == null || pList2.contains(pList1.get(i)) == false)
				{
					vRes.add(pList1.get(i));
				}
			}

			return vRes;
		}
		catch (Exception e)
		{
			throw new InternalConsistencyException("Internal Error: " + e.getMessage(), e);
		}
	}
}
