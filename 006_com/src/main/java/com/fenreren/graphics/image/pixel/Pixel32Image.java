/*
 * Indexed image whose table entries are 4-byte colors starting at the header's base size;
 * getFormat reports 10.
 */
package com.fenreren.graphics.image.pixel;

import com.fenreren.graphics.image.header.BitmapHeader;
import com.fenreren.microbsp.microui.Tools;

import ej.duik.Display;

public class Pixel32Image extends PixelImage {

	public Pixel32Image(Display display, int size) {
		super(display, size);
	}

	@Override
	public int getFormat() {
		return 10;
	}

	@Override
	protected int readPixelAt(BitmapHeader header, int index) {
		// index << 2 equals index * 4, so entry 5 starts at base + 20; all 32 bits are returned as
		// stored.
		index = header.getBaseSize() + (index << 2);
		return Tools.get32(header.data, index, header.endian);
	}

}
