package com.fenreren.soar.locals;

/**
 * A local variable of a method: its name and descriptor, its slot, and the code range where it lives.
 */
public class LocalVariable
{
	public final Symbol symbol;
	public final Slot slot;
	public int start;
	public int end;

	public LocalVariable(String name, String descriptor, int index, int kind, int start, int end)
	{
		symbol = new Symbol(name, descriptor);
		slot = new Slot();
		slot.index = index;
		slot.kind = kind;
		this.start = start;
		this.end = end;
	}

	@Override
	public String toString()
	{
		return slot.index + " " + symbol.name + " " + symbol.descriptor + " [" + start + ", " + end + ")";
	}

	/** Name and descriptor of a variable; either may be null. */
	public static class Symbol
	{
		private final String name;
		private final String descriptor;

		Symbol(String name, String descriptor)
		{
			this.name = name;
			this.descriptor = descriptor;
		}

		public char[] name()
		{
			return name == null ? null : name.toCharArray();
		}

		public char[] descriptor()
		{
			return descriptor == null ? null : descriptor.toCharArray();
		}
	}

	/** The slot a variable is held in. */
	public static class Slot
	{
		public int index;
		public int kind;
	}
}
