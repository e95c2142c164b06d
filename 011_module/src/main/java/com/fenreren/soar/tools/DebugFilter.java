package com.fenreren.soar.tools;

/**
 * Chooses the methods whose generation is traced.
 */
public class DebugFilter
{
	/** Part of the names of the traced methods; none are traced while it is null. */
	public static String pattern;

	public static boolean matches(String name)
	{
		return pattern != null && name.contains(pattern);
	}
}
