package com.fenreren.ui.image.decoder;

import ej.duik.Display;

import com.fenreren.display.image.OffscreenRenderer;

/**
 * An OffscreenRenderer that maps the original ARGB888 display colors
 * onto the real display colors.
 */
public abstract class ColorMappedDisplay extends OffscreenRenderer {

	/**
	 * Constructor.
	 * @param display Display visual object to control.
	 * @param drawScale pixel scaling factor.
	 */
	public ColorMappedDisplay(Display display, int drawScale) {
		super(display,drawScale);
	}

	/**
	 * Draw a pixel using the display color mapped from the given color.
	 * @param argb 0xAARRGGBB color value
	 * @see OffscreenRenderer
	 */
	protected void drawPixel2(int x, int y, int argb) {
		// Mapping happens here, so subclasses always pass 0xAARRGGBB colors and never display
		// colors.
		drawPixel(x,y,toDisplayColor(argb));
	}

	/**
	 * Map the original ARGB888 display colors onto the real display color.
	 * @param argb 0xAARRGGBB color value
	 * @return the mapped RGB color, keeping the alpha channel of the given color.
	 */
	protected int toDisplayColor(int argb) {
		// Only the low 24 bits come from the converter; the top byte is always the caller's alpha.
		// For example, 0x80123456 keeps alpha 0x80 with the converter's RGB.
		return (display.toOffscreenColor(argb) & 0x00FFFFFF)
		        |  (argb & ~0x00FFFFFF);
	}

}
