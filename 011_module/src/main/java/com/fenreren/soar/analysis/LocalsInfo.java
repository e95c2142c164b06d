package com.fenreren.soar.analysis;

import com.fenreren.soar.model.Method;

/**
 * What the analysis found on a method's locals: per slot, the index where its variables start and end,
 * and the method's result (null when it has none).
 */
public class LocalsInfo
{
	public final Method method;
	public int[] startIndexes;
	public int[] endIndexes;
	public Object result;

	public LocalsInfo(Method method)
	{
		this.method = method;
	}
}
