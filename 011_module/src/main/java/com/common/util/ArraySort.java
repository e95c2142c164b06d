package com.common.util;

/**
 * Sorts arrays in place.
 */
public class ArraySort
{
	/**
	 * Sorts items by their keys, ascending, moving both arrays together. The sort is stable: items with
	 * equal keys keep their order.
	 */
	public static void sortByKeys(int[] keys, Object[] items)
	{
		for (int i = 1; i < keys.length; i++)
		{
			int key = keys[i];
			Object item = items[i];
			int j = i;
			for (; j > 0 && keys[j - 1] > key; j--)
			{
				keys[j] = keys[j - 1];
				items[j] = items[j - 1];
			}
			keys[j] = key;
			items[j] = item;
		}
	}
}
