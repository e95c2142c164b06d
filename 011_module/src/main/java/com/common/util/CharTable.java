package com.common.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Interns names: equal names share one char array.
 */
public class CharTable
{
	private final Map<String, char[]> names = new HashMap<>();

	/**
	 * Returns the shared array for the chars from index start up to, not including, index end.
	 */
	public char[] intern(char[] chars, int start, int end)
	{
		return names.computeIfAbsent(new String(chars, start, end - start), String::toCharArray);
	}
}
