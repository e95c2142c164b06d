package com.fenreren.soar.model;

import com.fenreren.soar.analysis.TypeVisitor;

import java.util.HashMap;
import java.util.Map;

/**
 * A class space (a loader): the types it defines, and the space it delegates to first.
 */
public class ClassSpace
{
	/** The special types whose subtypes get their own type codes. */
	public static Type stringClass;
	public static Type textClass;
	public static Type classClass;

	public final int id;
	private final ClassSpace parent;
	private final boolean system;
	final Map<String, Type> types = new HashMap<>();

	public ClassSpace(int id, ClassSpace parent, boolean system)
	{
		this.id = id;
		this.parent = parent;
		this.system = system;
	}

	public boolean isSystem()
	{
		return system;
	}

	public ClassSpace parent()
	{
		return parent;
	}

	public void accept(TypeVisitor visitor)
	{
		visitor.visit(this);
	}

	/** Finds a type by its name ("java/lang/Object"): in the parent space first, then in this one. */
	public Type resolve(char[] name, ResolutionContext context)
	{
		Type type = parent == null ? null : parent.resolve(name, context);
		return type != null ? type : types.get(new String(name));
	}
}
