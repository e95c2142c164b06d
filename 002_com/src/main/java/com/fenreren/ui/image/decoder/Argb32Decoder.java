/*
 * Decodes 32-bit ARGB images by reading one unsigned 32-bit value per pixel.
 */
package com.fenreren.ui.image.decoder;

import com.fenreren.bosStackC.selroTra.stream.StreamReader;

import ej.duik.Display;

public class Argb32Decoder extends DirectColorDecoder {

	public Argb32Decoder(Display display, int format) {
		super(display, format);
	}

	@Override
	protected int readSample(StreamReader reader) {
		int argb = reader.readU32();
		return toArgb(argb);
	}

	/**
	 * Samples are already ARGB, so both conversions return their input unchanged.
	 */
	@Override
	public int toArgb(int value) {
	    return value;
	}
	
	@Override
	public int fromArgb(int argb) {
		return argb;
	}

}
