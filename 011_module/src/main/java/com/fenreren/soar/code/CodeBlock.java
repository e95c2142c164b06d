package com.fenreren.soar.code;

/**
 * A block of a method's code: its ranges, and the range of its exit, if any.
 */
public class CodeBlock
{
	public CodeRange[] ranges;
	public int lastRange;
	public Exit exit;

	public CodeBlock(CodeRange... ranges)
	{
		this.ranges = ranges;
		lastRange = ranges.length - 1;
	}

	/** The exit of a block. */
	public static class Exit
	{
		public CodeRange range;

		public Exit(CodeRange range)
		{
			this.range = range;
		}
	}
}
