package com.fenreren.generator;

import com.fenreren.product.ProductTask;

import imageGenerator.ImageOptions;

import org.apache.tools.ant.types.PatternSet;

/**
 * Abstract class for generator product ant task.
 */
public abstract class ResourcesGeneratorTask extends ProductTask  {
	/**
	 * Returns next command line arguments ready to be passed to the product.
	 * @return next command arguments to be passed to the product
	 */
	@Override
	public ImageOptions getOptions() {
		// The cast only succeeds when the options created for this task are an ImageOptions; any
		// other type throws ClassCastException here.
		return (ImageOptions)super.getOptions();
	}
	
	// //////////////////////////////////////////////////////////////////////////
	//
	// Property setters called by ANT task instances
	//
	// //////////////////////////////////////////////////////////////////////////

	/**
	 * Accessor to list XML attribute of task.
	 * @param f
	 *            String path of the input file list
	 */
	public void setList(String f)
	{
		// Leading and trailing whitespace from the XML attribute is dropped. A null value throws
		// before anything is stored.
		this.getOptions().listFile = f.trim();
	}


	/**
	 * Accessor to pathseparator XML attribute of task.
	 * @param s
	 *            String separator character used in input list when entries are
	 *            expressed as filenames instead of ID numbers
	 */
	public void setPathSeparator(String s)
	{
		this.getOptions().setPathSeparator(s);
	}


	/**
	 * Accessor to classpath XML attribute of task.
	 * @param s
	 *            String directories in which files can be found using
	 *            relative path names.
	 */
	public void setClasspath(String s)
	{
		ImageOptions curOptions = this.getOptions();
		String trimmed = s.trim();
		curOptions.classPath = trimmed;
	}


	/**
	 * Accessor to invalid file format XML attribute of task. The value is
	 * not stored.
	 * @param s
	 *            String sequence of suffixes
	 */
	public void setInvalidFormats(String s)
	{
		this.getOptions();
		s.trim();
	}


	/**
	 * Accessor to outputlist XML attribute of task. An empty value clears
	 * the output file.
	 * @param s
	 *            String
	 */
	public void setOutputFile(String s)
	{
		ImageOptions curOptions = this.getOptions();
		// Only an exactly empty string becomes null. Blank text such as " " is stored unchanged
		// and untrimmed.
		String trimmed = s.length() == 0 ? null : s;
		curOptions.outputFile = trimmed;
	}


	/**
	 * Adds a set of items that should be used as entries for the resource list.
	 * @param rps
	 *            PatternSet of ANT selector filters.
	 */
	public void addConfiguredListPatternSet(PatternSet rps)
	{
		ImageOptions curOptions = this.getOptions();
	    ImageOptions curOptionsBis = curOptions;
	    PatternSetFilter filter = new PatternSetFilter(rps);
		// Each call replaces the previous filter, so only the last nested pattern set takes
		// effect.
		curOptionsBis.fileFilter = filter;
	}


	@Override
	public void setVerboseLevel(int level)
	{
		// Levels are clamped into 0..9: -3 is stored as 0 and 12 as 9.
		if (level<0)
		{
			level=0;
		}
		else if (level>9)
		{
			level=9;
		}
		
		this.getOptions().verboseLevel = level;
	}
	
	public void setListExtension (String extension)
	{
		// Stored as invalidFormats, which buildDescription uses as a file suffix to collect
		// entries by. An empty string disables that collection.
		this.getOptions().invalidFormats = extension;
	}
	
}
