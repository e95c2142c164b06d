package com.fenreren.microej.microui.image;

/**
 * Display whose images are encoded by the generator: the extension only
 * converts each pixel's color into the display's color value.
 */
public interface GenericDisplayExtension extends DisplayExtension {

	/**
	 * @param argb the pixel color, 0xAARRGGBB
	 * @return the display color, packed by the generator on the display's bpp
	 */
	int convertARGBColorToDisplayColor(int argb);
}
