package imageGenerator;

/**
 * Stores line entry of the file list with corresponding path information.
 * 
 *
 */
public final class ParsedEntry {
	
	private ErrorListener reporter;
	private SourceContent source;
	private String[] paths;
	private ErrorConfig[] locations;
	private ClassPathRoot[] roots;

	
	/**
	 * Main instance containing paths of an entry and the sorts.
	 * 
	 * @param content the content of source file being parsed.
	 * @param paths the paths of the entries.
	 * @param locations the information about the path.
	 * @param roots the classpath resource of content information 
	 * @param reporter the listener receiving the errors.
	 */
	public ParsedEntry(SourceContent content, String[] paths, ErrorConfig[] locations, ClassPathRoot[] roots, ErrorListener reporter) {
		// The arrays are stored as given and the getters return them without copying. Changes made
		// by callers, such as error kinds set on locations, are therefore visible through this
		// entry.
		this.source = content;
		this.paths = paths;
		this.locations = locations;
		this.roots = roots;
		this.reporter = reporter;
		
	}
	
	/**
	 * Obtains the set of paths, input and output.
	 * 
	 * @return the String array containing paths.
	 */
	public final String[] getPaths() {
		return paths;
	}

	/**
	 * Returns the information about the path in the list entry.
	 * @return the information about the row/column and source path.
	 */
	public final ErrorConfig[] getLocations() {
		return locations;
	}

	/**
	 * Returns the resources gotten from the classpath to this
	 * element.
	 * 
	 * @return the classrpath resources of this content information.
	 */
	public final ClassPathRoot[] getRoots() {
		return roots;
	}
	
	public final ErrorListener getReporter() {
		return reporter;
	}

	/**
	 * Writes one line per parameter, for example "[param 0] a.png" followed by a newline. The
	 * result is empty when there are no paths.
	 */
	public final String toString() {
		StringBuffer buffer;
	    buffer = new StringBuffer();
		
		for (int i = -1; ++i < paths.length;) {
			buffer.append("[param ");
			buffer.append(i);
			buffer.append("] ");
			buffer.append(paths[i]);
			buffer.append('\n');
		}
		return buffer.toString();
	}
	
	/**
	 * Returns the Source instance associated to this entry.
	 * @return the instance of containing in text file.
	 */
	public final SourceContent getSource() {
		return source;
	}

}
