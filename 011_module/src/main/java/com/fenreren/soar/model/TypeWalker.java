package com.fenreren.soar.model;

/**
 * Base of the passes that walk the class spaces and types of a linked program.
 */
public class TypeWalker
{
}
