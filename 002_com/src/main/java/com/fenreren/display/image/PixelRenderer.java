package com.fenreren.display.image;

/**
 * A renderer interface to draw on a pixel offscreen.
 */
public interface PixelRenderer extends Drawable {
	/**
	 * Converts a raw color of the image's format to the ARGB color drawn on the target offscreen.
	 */
	int toArgb(int color);

	/**
	 * Converts an ARGB color to the image's raw format, before its conversion by
	 * {@link #toArgb(int)}.
	 */
	int fromArgb(int color);

	/**
	 * Plots a pixel. No clipping region.
	 * @param x  destination column
	 * @param y  destination row
	 * @param nativeColor  raw color in the image's native format
	 */
	void drawPixel(int x, int y, int nativeColor);

}
