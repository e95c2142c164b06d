package imageGenerator;

import java.util.ArrayList;

/**
 * In a list file, entries are added one-by-one. One entry is defined by a line
 * in this file. Each line is composed of a parameter line, defined by paths
 * separated by ":".
 * 
 *
 */
public final class ListEntryParser extends AbstractEntryParser {
	
	public ListEntryParser(SourceContent source) {
		super(source);
	}

	/**
	 * Returns one entry per non-comment logical line, in file order. Lines joined by a trailing
	 * backslash count as one entry.
	 */
	public final ParsedEntry[] parseEntries(ErrorListener reporter, ClassPathRoot[] roots) {
		ArrayList entries = new ArrayList();
		EntryLineVisitor lineVisitor = new EntryLineVisitor(this, source.data, entries, reporter, roots);
		lineVisitor.parseLines();
		return (ParsedEntry[]) entries.toArray(new ParsedEntry[entries.size()]);
	}
	
}
