package com.fenreren.generator;

import org.apache.tools.ant.types.PatternSet;

/**
 * A file filter based on inclusion and exclusion patterns.
 */
public final class PatternSetFilter extends PatternFilter {

	
	/**
	 * Patterns are compiled once here, so later changes to the pattern set are not seen.
	 */
	public PatternSetFilter (PatternSet ps)
	{
		this.includes = compilePatterns (ps.getIncludePatterns (ps.getProject()));
		this.excludes = compilePatterns (ps.getExcludePatterns (ps.getProject()));
	}
}
