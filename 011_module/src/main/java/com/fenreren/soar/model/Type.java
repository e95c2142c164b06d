package com.fenreren.soar.model;

import com.fenreren.soar.analysis.TypeVisitor;

import java.util.Arrays;
import java.util.List;

/**
 * A type of a class space: its super type, interfaces, fields in six groups, and methods.
 */
public abstract class Type implements ResolutionContext
{
	public final ClassSpace space;
	public final char[] name;
	public int flags;
	public Type superType;
	public InterfaceType[] interfaces = new InterfaceType[0];
	/** The interfaces as a set, one for each of interfaces[]; null when there are none. */
	public List<InterfaceType> interfaceSet;
	public byte[] extraData;
	public Method[] methods = new Method[0];
	public Field[] fields = new Field[0];
	public Field[] staticFields = new Field[0];
	public Field[] instanceFields = new Field[0];
	public Field[] constantFields = new Field[0];
	public Field[] referenceFields = new Field[0];
	public Field[] primitiveFields = new Field[0];
	public boolean retained = true;

	/** Makes the type and adds it to its class space. */
	protected Type(ClassSpace space, String name, int flags)
	{
		this.space = space;
		this.name = name.toCharArray();
		this.flags = flags;
		space.types.put(name, this);
	}

	public abstract void accept(TypeVisitor visitor);

	public boolean isInterface()
	{
		return this instanceof InterfaceType;
	}

	public boolean isArray()
	{
		return this instanceof ArrayType;
	}

	public boolean isAbstract()
	{
		return (flags & 0x400) != 0;
	}

	public boolean isFinal()
	{
		return (flags & 0x10) != 0;
	}

	/** True when type is this type or one of its subtypes. */
	public boolean isAssignableFrom(Type type)
	{
		if (type == null)
			return false;
		if (type == this || isAssignableFrom(type.superType))
			return true;
		for (InterfaceType i : type.interfaces)
		{
			if (isAssignableFrom(i))
				return true;
		}
		return false;
	}

	/** Finds a field by name and descriptor in the six groups, and then in the super types if asked. */
	public Field findField(char[] name, char[] descriptor, boolean inSuperTypes)
	{
		for (Field[] group : new Field[][] { fields, staticFields, instanceFields, constantFields,
				referenceFields, primitiveFields })
		{
			for (Field f : group)
			{
				if (Arrays.equals(f.name, name) && Arrays.equals(f.descriptor, descriptor))
					return f;
			}
		}
		return inSuperTypes && superType != null ? superType.findField(name, descriptor, true) : null;
	}

	@Override
	public String toString()
	{
		return new String(name);
	}
}
