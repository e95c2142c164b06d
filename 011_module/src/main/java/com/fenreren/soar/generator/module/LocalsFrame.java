package com.fenreren.soar.generator.module;

import com.fenreren.soar.core.LinkSession;
import com.fenreren.soar.locals.LocalVariable;
import com.fenreren.soar.model.Method;

/**
 * The local variables of a method, packed from index 0 to lastIndex.
 */
public class LocalsFrame
{
	public LocalVariable[] variables;
	public int lastIndex = -1;
	public LocalsFrame(LinkSession session)
	{
	}

	/** Takes the method's variables, leaving out empty entries. */
	public void build(Method method)
	{
		Object[] all = method.localVariables;
		variables = new LocalVariable[all.length];
		for (Object v : all)
		{
			if (v != null)
				variables[++lastIndex] = (LocalVariable)v;
		}
	}

	@Override
	public String toString()
	{
		StringBuilder s = new StringBuilder("locals");
		for (int i = 0; i <= lastIndex; i++)
			s.append("\n  ").append(variables[i]);
		return s.toString();
	}
}
