/*
 * Decodes 16-bit RGB565 images to opaque ARGB, with each field in the top bits of its 8-bit
 * channel. fromArgb drops the alpha and the low bits.
 */
package com.fenreren.ui.image.decoder;

import com.fenreren.bosStackC.selroTra.stream.StreamReader;

import ej.duik.Display;

public class Rgb565Decoder extends DirectColorDecoder{

	public Rgb565Decoder(Display output, int formatId) {
		super(output, formatId);
	}

	@Override
	protected int readSample(StreamReader reader) {
		int rgb565 = reader.readU16();
		return toArgb(rgb565);
	}

	@Override
	public int toArgb(int value) {
		// Example: 0xF800 becomes 0xFFF80000, and 0x07E0 becomes 0xFF00FC00.
		return (0xFF000000) |
	            ((value & 0xf800) << 8) |
	            ((value & 0x07e0) << 5)|
	            ((value & 0x001f) << 3);
	}


	@Override
	public int fromArgb(int value) {
		int rgb565 = 0 |
				((value & 0x00f80000) >> 8) |
	            ((value & 0x0000fc00) >> 5) |
	            ((value & 0x000000f8) >> 3);
		return rgb565;
	}

}
