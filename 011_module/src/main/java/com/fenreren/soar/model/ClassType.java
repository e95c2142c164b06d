/*
 * A class, which the Type constructor registers in its class space by name.
 */
package com.fenreren.soar.model;

import com.fenreren.soar.analysis.TypeVisitor;

/**
 * A class.
 */
public class ClassType extends Type
{
	public ClassType(ClassSpace space, String name, int flags)
	{
		super(space, name, flags);
	}

	@Override
	public void accept(TypeVisitor visitor)
	{
		visitor.visit(this);
	}
}
