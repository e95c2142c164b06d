/*
 * Holds the text of a fault in the linked program; each builder sets it and returns this, so a
 * fault is made and thrown in one expression.
 */
package com.fenreren.soar.errors;

import com.fenreren.soar.model.ClassSpace;
import com.fenreren.soar.model.ResolutionContext;

/**
 * A fault in the linked program, reported to the user.
 */
public class UserFault extends RuntimeException
{
	private String text;

	public UserFault missingHandlerTable(String method)
	{
		text = "missing handler table: " + method;
		return this;
	}

	public UserFault writeFailed(String name)
	{
		text = "cannot write " + name;
		return this;
	}

	public UserFault unresolvedType(char[] name, ClassSpace space, ResolutionContext context)
	{
		text = "cannot resolve " + new String(name) + " in class space " + space.id + " from " + context;
		return this;
	}

	@Override
	public String getMessage()
	{
		// Null until one of the builders has run.
		return text;
	}
}
