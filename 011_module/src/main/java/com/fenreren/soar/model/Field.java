package com.fenreren.soar.model;

/**
 * A field: its id and its offset in the instance or static data.
 */
public class Field extends Member
{
	public int id;
	public int offset;

	public Field(Type owner, String name, String descriptor, int access, int id, int offset)
	{
		super(owner, name, descriptor, access);
		this.id = id;
		this.offset = offset;
	}
}
