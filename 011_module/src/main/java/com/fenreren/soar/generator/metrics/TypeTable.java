package com.fenreren.soar.generator.metrics;

import com.fenreren.soar.model.Type;

import java.util.Arrays;
import java.util.IdentityHashMap;
import java.util.Map;

/**
 * The table of the linked types, each with its metrics.
 */
public class TypeTable
{
	public Type[] types = new Type[0];
	public int lastIndex = -1;
	private final Map<Object, TypeMetrics> metrics = new IdentityHashMap<>();

	/** Puts a type at the next index of the table. */
	public void add(Type type, TypeMetrics typeMetrics)
	{
		types = Arrays.copyOf(types, ++lastIndex + 1);
		types[lastIndex] = type;
		typeMetrics.tableIndex = lastIndex;
		metrics.put(type, typeMetrics);
	}

	public TypeMetrics metricsOf(Type type)
	{
		return metrics.get(type);
	}

	public TypeMetrics lookup(Object type)
	{
		return metrics.get(type);
	}
}
