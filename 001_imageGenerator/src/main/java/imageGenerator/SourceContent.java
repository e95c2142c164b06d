package imageGenerator;

/**
 * Holds the name and text of a source being parsed.
 * 
 *
 */
public final class SourceContent {
	
	/**
	 * The name of the source.
	 */
	public String name;

	/**
	 * The text of the source.
	 */
	public char[] data;
	
	/**
	 * Stores the arrays as given. Error locations from the parsers are offsets into data.
	 */
	public SourceContent(String name, char[] data) {
		this.name = name;
		this.data = data;
	}

}
