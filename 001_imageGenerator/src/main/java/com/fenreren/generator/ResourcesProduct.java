package com.fenreren.generator;

import com.fenreren.product.Product;
import com.fenreren.product.ProductOptions;

import imageGenerator.ClassPathFilter;
import imageGenerator.ClassPathRoot;
import imageGenerator.ErrorConfig;
import imageGenerator.ErrorListener;
import imageGenerator.ImageOptions;
import imageGenerator.ImageUtils;
import imageGenerator.ListEntryParser;
import imageGenerator.ParsedEntry;
import imageGenerator.PathFilter;
import imageGenerator.SourceContent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Abstract class for all resources product.
 */
public abstract class ResourcesProduct extends Product 
{

	/**
	 * Root directory hierarchy in which to look for files. */
	private ClassPathRoot[] loaders;

	/**
	 * Performs verbose printouts.
	 */
	protected final void printBanner()
	{
		ImageOptions options = (ImageOptions)this.options;
		// Without a classpath the root list is empty, so automatic collection finds nothing.
		ClassPathRoot [] testLoaders = options.classPath == null ? new ClassPathRoot [0] : ImageUtils.splitClassPath (options.classPath, options.pathSeparator);
		for (ClassPathRoot root: testLoaders)
		{
			this.logInfo (9, "\t- " + root);
		}
		// store found loaders after verbose
		this.loaders = testLoaders;	
	}

	/**
	 * Builds image description list parsing all available files.
	 * @return an array of ParsedEntry to encode or NULL if an error occurs. */
	protected final ParsedEntry [] buildDescription ()
	{
		// reading options
		ImageOptions options = (ImageOptions)this.options;
		String listFile = options.listFile;
		PathFilter pathFilter =options.fileFilter;
		String invalidFormat = options.invalidFormats;
		
		// At least one source must be configured. An empty list file name passes this check but is
		// skipped below.
		if ((listFile == null) && (pathFilter == null) && (invalidFormat == null))
		{
			ErrorConfig error = this.createError(false);
			error.code = 1;
			this.reporter.report (error);
			return null;
		}
		// parse input list files
		ArrayList<ParsedEntry> set = new ArrayList<ParsedEntry> ();
		// Entries keep source order: list file first, then pattern matches, then suffix matches.
		// Duplicates across sources are kept.
		if ((listFile != null) && !listFile.isEmpty())
		{
			ParsedEntry [] listEntries = this.parseFile (listFile);
			if (listEntries == null)  // error was notified
			{
				return null;
			}
			addAll (set, listEntries);
		}
		// parse automatically 
		if (pathFilter != null)
		{
			if (!collectFrom (new FilterAdapter (this, pathFilter), set))  // error was notified
			{
				return null;
			}
		}
		
		if (invalidFormat != null && !invalidFormat.isEmpty())
		{
			if (!collectFrom (new SuffixFilter(this, invalidFormat), set))  // error was notified
			{
				return null;
			}
		}
		
		return set.toArray (new ParsedEntry [set.size ()]);
	}

	/**
	 * Search all library files to include them into the list.
	 * @return false if a collected file fails to parse. */
	private boolean collectFrom (ClassPathFilter filter, ArrayList<ParsedEntry> set)
	{
		for (ClassPathRoot cpe : this.loaders)
		{  // roots
			for (String path : cpe.list (filter))
			{  // files
				// Build the parsed entries
				byte[] content = cpe.readBytes (path);
				ParsedEntry [] parsedEntries = this.parseBytes (cpe.toName (path), content);
				if (parsedEntries == null)
				{  // error was detected during parsing operation
					// One parse failure ends the whole collection, including the remaining roots.
					return false;
				}
				addAll (set, parsedEntries);
			}
		}
		return true;
	}

	/** Adds all elements from anArray to collector.*/
	private static void addAll(ArrayList<ParsedEntry> collector, ParsedEntry[] anArray) 
	{
		for (ParsedEntry pe : anArray)
		{
			collector.add (pe);
		}
	}
	
	/**
	 * Loads and parses a file.
	 * @param file file to load
	 * @return a ParsedEntry array describing all the file entries
	 */
	private ParsedEntry [] parseFile (String file)
	{
		File f = new File (file);
		FileReader reader = null;
		if (!f.exists() || !f.isFile() || !f.canRead())  // file access
		{
			this.reporter.report (this.createError(false).fileNotFound (file));
			return null;
		}
		try
		{
			// reads file into character array
			char [] text = new char [(int)f.length ()];
			// FileReader decodes with the platform default charset, whereas collected files are
			// decoded as UTF-8 in parseBytes.
			reader = new FileReader (f);
			int len = 0;
			int n;
			while (len < text.length && (n = reader.read (text, len, text.length - len)) > 0)
			{
				len += n;
			}
			
			// OK - text is loaded
			ParsedEntry [] res = this.parseSource (new SourceContent (file, Arrays.copyOf (text, len)));
			
			// An empty list file counts as an error. Collected files with no entries are accepted
			// silently.
			if (res == null || res.length ==0)
			{
				ErrorConfig error = this.createError(true);
				error.code = 4;
				this.reporter.report (error);
				return null;
			}
			return res;
		}
		catch (FileNotFoundException e)
		{
			this.reporter.report (this.createError(false).fileNotFound (file));
			return null;
		}
		catch (IOException e)
		{
			this.reporter.report (this.createError(false).ioError (file));
			return null;
		}
		finally
		{
			// auto-close
			try
			{
				// reader is still null when the failure happens before it is opened. The resulting
				// exception is swallowed together with any close failure.
				reader.close ();
			}
			catch (Exception e)
			{
				// ignore
			}
		}
	}
	
	/**
	 * Builds an array of ParsedEntries from a buffer containing a resource description.
	 * @param name file name
	 * @param content file byte content
	 * @return an array of ParsedEntry 
	 */
	private ParsedEntry [] parseBytes (String name, byte [] content)
	{
		String s;
		try
		{
			s = new String (content, "UTF-8");
		}
		catch (UnsupportedEncodingException e)
		{
			this.reporter.report (this.createError(false).ioError (name));
			return null;
		}
		return this.parseSource (new SourceContent (name, s.toCharArray ()));
	}
	
	private ParsedEntry [] parseSource (SourceContent r)
	{
		// register error source
		// The source is registered before parsing, so errors reported during parsing can be tied
		// to this name.
		this.reporter.register (r.data, r.name);
		// parse list
		this.logInfo (1, "Loading " + r.name);
		ListEntryParser listEntryParser = new ListEntryParser(r);
		return listEntryParser.parseEntries ((ErrorListener) this.getReporter(), this.loaders);
	}

	protected abstract ErrorConfig createError (boolean isError);
	
	@Override
	public final ProductOptions getOptions()
	{
		return this.options;
	}
}
