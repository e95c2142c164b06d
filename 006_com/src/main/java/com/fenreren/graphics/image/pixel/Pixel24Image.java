/*
 * Indexed image whose table entries are 3-byte colors starting at the header's base size;
 * getFormat reports 9.
 */
package com.fenreren.graphics.image.pixel;

import com.fenreren.graphics.image.header.BitmapHeader;
import com.fenreren.microbsp.microui.Tools;

import ej.duik.Display;

public class Pixel24Image extends PixelImage {

	public Pixel24Image(Display display, int size) {
		super(display, size);
	}

	@Override
	public int getFormat() {
		return 9;
	}

	@Override
	protected int readPixelAt(BitmapHeader header, int index) {
		// Entry k starts at base size + 3k, e.g. index 5 at base + 15; alpha is forced opaque.
		index = header.getBaseSize() + index * 3;
		return 0xFF000000 | Tools.get24(header.data, index, header.endian);
	}

}
