package com.fenreren.ui.image.decoder;

import com.fenreren.bosStackC.selroTra.stream.StreamReader;

import ej.duik.Display;

/**
 * Indexed colors on 8 bpp:
 *
 * <ul>
 *   <li>one pixel per byte.
 * </ul>
 */
public class Indexed8Decoder extends HeaderIndexedDecoder {

	public Indexed8Decoder(Display display, int format) {
		super(display, format);
	}

	@Override
	protected int readIndex(StreamReader reader) {
		// One palette index per byte, so indexes range from 0 to 255.
		return reader.readU8();
	}
}
