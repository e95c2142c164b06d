package com.fenreren.soar.tools;

/**
 * A linker property, stored in the image.
 */
public class JavaProperty
{
	public final String key;
	public final String value;

	public JavaProperty(String key, String value)
	{
		this.key = key;
		this.value = value;
	}
}
