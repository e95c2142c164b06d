package com.fenreren.soar.code;

/**
 * A range of code positions, absolute; start -1 marks a range to ignore.
 */
public class CodeRange
{
	public int start;
	public int end;

	public CodeRange(int start, int end)
	{
		this.start = start;
		this.end = end;
	}
}
