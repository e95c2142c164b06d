package com.fenreren.display.image;

/**
 * A renderer interface to draw on a pixel offscreen.
 */
public interface PixelRenderer extends Drawable {
	/**
	 * Converts a color to the native color format of the target offscreen.
	 */
	int toNativeColor(int color);

	/**
	 * Prepares a color before its conversion by {@link #toNativeColor(int)}.
	 */
	int prepareColor(int color);

	/**
	 * Plots a pixel. No clipping region.
	 * @param x  destination column
	 * @param y  destination row
	 * @param nativeColor  raw color in the image's native format
	 */
	void drawPixel(int x, int y, int nativeColor);

}
