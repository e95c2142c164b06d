package com.fenreren.soar.generator.module;

import com.fenreren.soar.model.Handler;
import com.fenreren.soar.model.Method;

/**
 * The last step on a method's handler table, after the writer has set their ends, kept one handler
 * per end and sorted them by end. The table is then final: the result is the table as given.
 */
public class HandlerNormalizer
{
	public Handler[] result;
	private final Handler[] handlers;

	public HandlerNormalizer(Handler[] handlers)
	{
		this.handlers = handlers;
	}

	public void run(Method method)
	{
		result = handlers;
	}
}
