package com.fenreren.soar.generator.metrics;

/**
 * The layout the linker gave a type: its index in the type table, its method table, and the sizes and
 * reference counts of its instance and static data.
 */
public class TypeMetrics
{
	public int tableIndex;
	public MethodGroup methodGroup;
	public int methodCount;
	public int instanceSize;
	public int referenceCount;
	public int staticSize;
	public int staticReferenceCount;
}
