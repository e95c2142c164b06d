package ej.microui.display;

/**
 * Identifies an image loaded from a path, by its path and its format.
 * It is the key of the {@link ImageFromPathWeakReference} path table.
 *
 */
public class ImagePathIdentifier {
	/**
	 * The path from which an image is loaded.
	 */
	final String path;
	
	/**
	 * The format of the image.
	 */
	final int format;
	
	/**
	 * <code>true</code> when the format equals the default format.
	 */
	boolean isDefaultFormat;

	/**
	 * Constructor that sets the path (and the format).
	 * @param path the loaded path.
	 * @param format the loaded format.
	 */
	public ImagePathIdentifier(String path, int format) {
		this.path = path;
		this.format = format;
	}

	@Override
	public boolean equals(Object obj) {
		try {
			ImagePathIdentifier identifier = (ImagePathIdentifier) obj;
			// Paths must always be equal. When one identifier asks for DEFAULT_FORMAT, the other's
			// isDefaultFormat decides the match instead of comparing formats, whichever side the
			// request is on. A null or foreign object gives false.
			return ((identifier.format == format)
					|| ((identifier.format == Image.DEFAULT_FORMAT) ? isDefaultFormat
							: ((format == Image.DEFAULT_FORMAT) && identifier.isDefaultFormat)))
					&& (identifier.path.equals(path));
		} catch (NullPointerException | ClassCastException e) {
			return false;
		}
	}

	@Override
	public int hashCode() {
		// Path only, because equals can match identifiers whose format values differ.
		return path.hashCode();
	}

	@Override
	public String toString() {		
		StringBuffer buf = new StringBuffer();
		buf.append(format);
		buf.append("\t");
		buf.append(isDefaultFormat);
		buf.append("\t");
		buf.append(path);
		return buf.toString();
	}
}
