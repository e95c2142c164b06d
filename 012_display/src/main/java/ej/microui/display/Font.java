package ej.microui.display;

import com.fenreren.microbsp.microui.natives.NSystemDisplay;

/**
 * A font of the platform, held by the natives: its handle has the font's slot in the top byte and
 * the style bits below (1 bold, 2 italic, 4 underline).
 */
public class Font {

	private static Font DefaultFont;

	/**
	 * The native handle of the font.
	 */
	public final int handle;

	private Font(int handle) {
		this.handle = handle;
	}

	/**
	 * The default font is the first font of the platform's list (the system property
	 * {@code frontpanel.fonts.internal.list}: resource names, separated by ';' ',' or spaces).
	 * 
	 * @return the default font
	 * @throws IllegalStateException
	 *             when the list is empty or its first font cannot be loaded
	 */
	public static synchronized Font getDefaultFont() {
		if (DefaultFont == null) {
			String name = System.getProperty("frontpanel.fonts.internal.list", "").trim().split("[;,\\s]+")[0];
			byte[] path = ('/' + name).getBytes();
			int slot = NSystemDisplay.addInternalFont(path, 0, path.length, false);
			if ((name.length() == 0) || (slot < 0)) {
				throw new IllegalStateException("no font " + name);
			}
			DefaultFont = new Font(slot << 24);
		}
		return DefaultFont;
	}

	/**
	 * Gets the width of the characters. The natives keep no glyph-index cache, so
	 * {@code indexes} is left as it is.
	 * 
	 * @return the width in pixels
	 */
	public int getWidth(char[] chars, int offset, int length, int[] indexes) {
		return NSystemDisplay.charsWidth(this.handle, chars, offset, length);
	}

	/**
	 * @return the horizontal ratio the characters are drawn with: 1, the natives' fonts are drawn
	 *         at their size
	 */
	public float getXRatio() {
		return 1f;
	}

	/**
	 * @return the height of a line in pixels
	 */
	public int getHeight() {
		return NSystemDisplay.getFontHeight(this.handle);
	}

	/**
	 * @return the distance from the top of a line to the baseline, in pixels
	 */
	int getBaselinePosition() {
		return NSystemDisplay.getFontBaseline(this.handle);
	}
}
