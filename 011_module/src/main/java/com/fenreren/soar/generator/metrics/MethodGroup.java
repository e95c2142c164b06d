package com.fenreren.soar.generator.metrics;

import com.fenreren.soar.model.Method;

/**
 * The methods of a type's method table, in table order.
 */
public class MethodGroup
{
	public Method[] methods;

	public MethodGroup(Method... methods)
	{
		this.methods = methods;
	}
}
