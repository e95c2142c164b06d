package imageGenerator;

/**
 * Stores the image formats supported by the encoders.
 * 
 *
 */
public final class ImageFormats {

	/**
	 * Each index is the format id switched on in AbstractFormatDecoder.createDecoder, so the
	 * entries must not be reordered.
	 */
	public static final String[] formatNames = new String[] {"", "DISPLAY", "RLE1", "ARGB8888", "RGB888", "RGB565", "ARGB1555", "ARGB4444", "A4", "A8", "LRGB888", "LARGB8888", "A1", "A2"};

	/**
	 * Returns the index of the format name.
	 * @param nameFormat the format name to search.
	 * @param length not used; all 14 formats are searched.
	 * @return the index numerical format or -1 if not exist.
	 */
	public static int indexOfFormat(String nameFormat, int length) {
		// length is ignored. Matching is case-insensitive, and nameFormat must not be null.
		for (int i = 14; --i >= 0;) {
			if (nameFormat.equalsIgnoreCase(formatNames[i])) {

				// A match on entry 0 is returned as 14, so it selects its own case rather than 0.
				if (i == 0) {
					// handle case where first element is an empty String
					i = 14;
				}
				
				return i;
			}
		}
		return -1;
	}
	
}
