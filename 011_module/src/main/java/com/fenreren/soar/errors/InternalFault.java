package com.fenreren.soar.errors;

/**
 * A fault of the linker itself, known by its code.
 */
public class InternalFault extends RuntimeException
{
	private int code;

	public InternalFault withCode(int code)
	{
		this.code = code;
		return this;
	}

	@Override
	public String getMessage()
	{
		return "internal fault " + code;
	}
}
