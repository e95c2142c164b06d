/*
 * Decodes 16-bit images with a 1-bit opacity flag and 5 bits each of red, green and blue. Each
 * color field is placed in the top bits of its 8-bit channel.
 */
package com.fenreren.ui.image.decoder;

import com.fenreren.bosStackC.selroTra.stream.StreamReader;
import com.fenreren.microbsp.microui.Tools;

import ej.duik.Display;

public class Rgb555Decoder extends DirectColorDecoder {

	public Rgb555Decoder(Display display, int format) {
		super(display, format);
	}

	@Override
	protected int readSample(StreamReader reader) {
		int argb555 = reader.readU16();
		return toArgb(argb555);
	}

	@Override
	public int toArgb(int value) {
	    // Example: 0x801F becomes 0xFF0000F8. The low 3 bits of each channel stay zero.
	    return 
	    		(((value & 0x8000) == 0x8000) ? 0xFF000000 : 0) |
	            ((value & 0x7c00) << 9) |
	            ((value & 0x03e0) << 6) |
	            ((value & 0x001f) << 3);
	}
	
	@Override
	public int fromArgb(int argb) {
		int value = 

		((Tools.isFullyOpaque(argb))? 0x8000 : 0) | 
		((argb & 0x00f80000) >> 9) |
		((argb & 0x0000f800) >> 6) |
		((argb & 0x000000f8) >> 3);
		return value;
	}


}
