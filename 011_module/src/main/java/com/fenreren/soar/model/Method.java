package com.fenreren.soar.model;

import com.fenreren.soar.analysis.LocalsInfo;
import com.fenreren.soar.code.CodeInfo;

/**
 * A method: its code, handlers, locals and declared exceptions.
 */
public class Method extends Member
{
	/** Position of the code; -1 when the method has none. */
	public int codeStart = -1;
	public boolean isSynchronized;
	public CodeInfo code;
	/** Ordered by start; null when the method has no handler table. */
	public Handler[] handlers;
	public LocalsInfo locals;
	public Object[] localVariables;
	public int maxStack;
	public int maxLocals;
	public Type[] exceptionTypes;
	public int lastExceptionType = -1;

	public Method(Type owner, String name, String descriptor, int access)
	{
		super(owner, name, descriptor, access);
	}

	/** A method the compiler generated (synthetic). */
	public boolean isGenerated()
	{
		return (access & 0x1000) != 0;
	}
}
