package com.fenreren.soar.code;

import com.fenreren.soar.model.Handler;

/**
 * Where a method's code lies, and its blocks.
 */
public class CodeInfo
{
	public int start;
	public int end;
	public CodeBlock[] blocks;
	public int lastBlock;
	/** The method's handlers once normalized; null until then. */
	public Handler[] normalizedHandlers;

	public CodeInfo(int start, int end, CodeBlock... blocks)
	{
		this.start = start;
		this.end = end;
		this.blocks = blocks;
		lastBlock = blocks.length - 1;
	}
}
