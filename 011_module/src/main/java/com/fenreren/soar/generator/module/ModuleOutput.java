package com.fenreren.soar.generator.module;

/**
 * A back end that writes the linked module.
 */
public interface ModuleOutput
{
	void generate();
}
