package com.fenreren.microej.microui.image;

import java.awt.image.BufferedImage;

/**
 * Display with its own image encoding (bpp 0): the extension gets every list
 * entry and returns the encoded bytes.
 */
public interface CustomDisplayExtension extends DisplayExtension {

	/**
	 * @param path the image path, without its leading slash
	 * @param fields all fields of the list entry, the image path first
	 * @return true if the display can encode this entry
	 */
	boolean canEncodeImage(String path, String[] fields);

	/**
	 * @return the encoded image, written after the header, or null when the
	 *         display does not support the requested format
	 */
	byte[] encodeImage(BufferedImage image, String[] fields);
}
