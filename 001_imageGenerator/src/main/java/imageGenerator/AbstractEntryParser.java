package imageGenerator;

public abstract class AbstractEntryParser {

	protected final SourceContent source;

	protected AbstractEntryParser(SourceContent sourceContent) {
		this.source = sourceContent;
	}

	/**
	 * Splits the text into entries and parses the parameter to fill the list of
	 * parsed entries.
	 * 
	 * @param reporter the listener receiving the errors.
	 * @param roots the classpath roots.
	 * 
	 * @return the list of parsed entries corresponding to the text.
	 */
	public abstract ParsedEntry[] parseEntries(ErrorListener reporter,
			ClassPathRoot[] roots);

	

	/**
	 * Only the first path is used, and only one leading slash is removed: "/img/a.png" becomes
	 * "img/a.png" and "//a" becomes "/a".
	 */
	public static String stripLeadingSlash(String[] paths) {
		String imagePath = paths[0];
		if (imagePath.startsWith("/")) {
			imagePath = imagePath.substring(1, imagePath.length());
		}
		return imagePath;
	}
}
