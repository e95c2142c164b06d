/*
 * Decodes 16-bit images with 4 bits each of alpha, red, green and blue. Each nibble is widened to
 * 8 bits by repeating it.
 */
package com.fenreren.ui.image.decoder;

import com.fenreren.bosStackC.selroTra.stream.StreamReader;

import ej.duik.Display;

public class Rgb444Decoder extends DirectColorDecoder {

	public Rgb444Decoder(Display display, int format) {
		super(display, format);
	}

	@Override
	protected int readSample(StreamReader reader) {
		int argb444 = reader.readU16();
		return toArgb(argb444);
	}

	@Override
	public int toArgb(int value) {
		// Example: 0x8F40 becomes 0x88FF4400, and fromArgb turns that back into 0x8F40.
		return
	           (((value & 0xf000) << 16) |
	            ((value & 0xf000) << 12) |
	            ((value & 0x0f00) << 12) |
	            ((value & 0x0f00) << 8) |
	            ((value & 0x00f0) << 8) |
	            ((value & 0x00f0) << 4) |
	            ((value & 0x000f) << 4) |
	            ((value & 0x000f) << 0));
	}
	
	@Override
	public int fromArgb(int argb) {
		// Only the top nibble of each channel is kept, so 0x89FF4400 also yields 0x8F40.
		int value = 
				((argb & 0xf0000000) >>> 16) |
				((argb & 0x00f00000) >> 12) |
				((argb & 0x0000f000) >> 8) |
				((argb & 0x000000f0) >> 4);
		return value;
	}


}
