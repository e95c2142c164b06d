package com.fenreren.soar.model;

/**
 * Where a name is resolved from: the type whose member names it.
 */
public interface ResolutionContext
{
}
