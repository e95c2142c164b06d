package com.fenreren.soar.model;

/**
 * An exception handler of a method: where its range starts, where it ends (-1 until the code blocks
 * set it), its depth and the types it catches.
 */
public class Handler
{
	public int start;
	public int end = -1;
	public int depth;
	public int[] types;

	public Handler(int start, int depth, int... types)
	{
		this.start = start;
		this.depth = depth;
		this.types = types;
	}
}
