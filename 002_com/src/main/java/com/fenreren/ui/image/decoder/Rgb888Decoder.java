/*
 * Decodes 24-bit RGB images, one unsigned 24-bit value per pixel, into ARGB by adding a fully
 * opaque alpha. fromArgb removes the alpha byte again.
 */
package com.fenreren.ui.image.decoder;

import com.fenreren.bosStackC.selroTra.stream.StreamReader;

import ej.duik.Display;

public class Rgb888Decoder extends DirectColorDecoder {

	public Rgb888Decoder(Display display, int format) {
		super(display, format);
	}

	@Override
	protected int readSample(StreamReader reader) {
		int rgb888 = reader.readU24();
		return toArgb(rgb888);
	}

	@Override
	public int toArgb(int value) {
	    return 0xff000000 | value;
	}
	
	@Override
	public int fromArgb(int argb) {
		return (argb & 0x00FFFFFF);
	}

}
