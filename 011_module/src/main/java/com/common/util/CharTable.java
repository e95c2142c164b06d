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
		String name = new String(chars, start, end - start);
		char[] shared = names.get(name);
		if (shared == null) {
			shared = name.toCharArray();
			names.put(name, shared);
		}
		return shared;
	}
}
