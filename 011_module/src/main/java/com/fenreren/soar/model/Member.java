package com.fenreren.soar.model;

/**
 * A field or a method of a type.
 */
public abstract class Member
{
	public final Type owner;
	public char[] name;
	public char[] descriptor;
	public int access;
	/** False when the linker leaves the member out of the image. */
	public boolean retained = true;

	protected Member(Type owner, String name, String descriptor, int access)
	{
		this.owner = owner;
		this.name = name.toCharArray();
		this.descriptor = descriptor.toCharArray();
		this.access = access;
	}

	/** Names in the member's descriptor are resolved from its type. */
	public ResolutionContext resolutionContext()
	{
		return owner;
	}

	@Override
	public String toString()
	{
		return owner + "." + new String(name) + new String(descriptor);
	}
}
