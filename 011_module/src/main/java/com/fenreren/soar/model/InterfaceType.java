package com.fenreren.soar.model;

import com.fenreren.soar.analysis.TypeVisitor;

/**
 * An interface, with its index among the interfaces of the program.
 */
public class InterfaceType extends Type
{
	private final int interfaceIndex;

	public InterfaceType(ClassSpace space, String name, int flags, int interfaceIndex)
	{
		super(space, name, flags);
		this.interfaceIndex = interfaceIndex;
	}

	public int interfaceIndex()
	{
		return interfaceIndex;
	}

	@Override
	public void accept(TypeVisitor visitor)
	{
		visitor.visit(this);
	}
}
