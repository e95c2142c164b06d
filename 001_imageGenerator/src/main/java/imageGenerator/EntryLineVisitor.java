package imageGenerator;

import java.util.ArrayList;

/**
 * Parses lines of the entry file and put the data in the
 * ArrayList in type ParsedEntry.
 * 
 *
 */
final class EntryLineVisitor extends LineSplitter {

	private ListEntryParser owner;
	private ArrayList results;
	private ClassPathRoot[] roots;
	private ErrorListener reporter;
	
	EntryLineVisitor(ListEntryParser entryLineParser, char[] chars, ArrayList entryList, ErrorListener errorListener, ClassPathRoot[] classathRoots) {
		super(chars);
		
		this.owner = entryLineParser;
		this.results = entryList;
		this.reporter = errorListener;
		this.roots = classathRoots;
	}
	
	/**
	 * Workhouse method to handle split entries. The entries should be added to the list 
	 * at this time.
	 * 
	 * @param line entry instance 
	 * @param start the start in blob
	 * @param end the end in blob
	 */
	protected final void handleLine(String line, int start, int end) {

		int depth = end - start;
		int pos = start;
		String content = new String(owner.source.data, pos, depth);
		
		// paths come from the joined, trimmed line and poss from the raw text, so error locations
		// point at the original characters.
		String[] paths = line.split(":");
	    String[] poss = content.split(":");
		
		int size = paths.length;
		
		for (int i = paths.length; --i >= 0;) {
			paths[i] = paths[i].trim();
		}
		
		ErrorConfig[] locations = new ErrorConfig[size];

		// Each location covers one raw segment, then pos skips the segment and its ':' separator.
		// For "a.png:A8" at 0 the ranges are 0-4 and 6-7.
		for (int i = -1; ++i < size;) {
			int l = poss[i].toCharArray().length;
			    
			int end2 = pos + l - 1;

			locations[i] = reporter.configAt(pos, end2, false);
			
			pos = end2 + 2;
		}
		
		results.add(new ParsedEntry(owner.source, paths, locations, roots, reporter));
	}
}
