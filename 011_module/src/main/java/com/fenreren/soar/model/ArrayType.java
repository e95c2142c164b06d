/*
 * An array type, added by the Type constructor to its class space under its name.
 */
package com.fenreren.soar.model;

import com.fenreren.soar.analysis.TypeVisitor;

/**
 * An array type.
 */
public class ArrayType extends Type
{
	public ArrayType(ClassSpace space, String name, int flags)
	{
		super(space, name, flags);
	}

	@Override
	public void accept(TypeVisitor visitor)
	{
		visitor.visit(this);
	}
}
