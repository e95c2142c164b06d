package com.fenreren.soar.generator.module;

import com.fenreren.soar.generator.metrics.TypeTable;
import com.fenreren.soar.generator.pool.ConstantPool;

import ist.microjvm.IdCounter;

/**
 * The state shared by the back ends of one generation.
 */
public class GenerationContext
{
	public final State state;

	public GenerationContext(TypeTable typeTable)
	{
		state = new State(typeTable);
	}

	/** The id source, the constant pool and the type table. */
	public static class State
	{
		public final IdCounter idCounter = new IdCounter();
		public final ConstantPool constantPool = new ConstantPool();
		public final TypeTable typeTable;

		State(TypeTable typeTable)
		{
			this.typeTable = typeTable;
		}
	}
}
