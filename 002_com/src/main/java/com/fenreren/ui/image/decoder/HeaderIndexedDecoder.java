package com.fenreren.ui.image.decoder;

import com.fenreren.bosStackC.selroTra.stream.StreamReader;
import com.fenreren.microbsp.microui.Tools;

import ej.duik.Display;

/**
 * Decoder for indexed images: a color palette follows the header and each
 * pixel is an index in this palette.
 */
public abstract class HeaderIndexedDecoder extends AbstractImageDecoder{

	public HeaderIndexedDecoder(Display output, int formatId) {
		super(output, formatId);
	}

	public static final int HEADER_BIT_DEPTH_OFFSET = 0x06;
	public static final int HEADER_COLOR_TYPE_OFFSET = 0x07;

	private int bitsPerSample;

	@Override
	protected void skipHeader(StreamReader reader) {
		super.skipHeader(reader);
		// Header byte 6 equal to 2 selects 32-bit palette entries; any other value means 24-bit.
		// Header byte 7 holds the entry count minus one: 15 with 24-bit entries skips 16 * 3 = 48
		// bytes.
		bitsPerSample = (Tools.getU8(reader.data, HEADER_BIT_DEPTH_OFFSET) == 2 ? 32 : 24);
		// skip the palette
		reader.skip(((Tools.getU8(reader.data, HEADER_COLOR_TYPE_OFFSET) + 1) * bitsPerSample / 8));
	}

	@Override
	protected int readSample(StreamReader reader) {
		// Retrieves the index
		int index = readIndex(reader);

		// Retrieves the color thanks to the color palette
		int color;
		if (bitsPerSample == 32) {
			// 32-bit palette entries carry their own alpha
			color = Tools.get32(reader.data, 0x08 + (index * 4), reader.bigEndian);
		} else {
			// 24-bit entries have no alpha, so they are made fully opaque.
			color = Tools.get24(reader.data, 0x08 + (index * 3), reader.bigEndian) | 0xFF000000;
		}
		
		return color;
	}

	/**
	 * Reads the color index used in the color palette.
	 */
	protected abstract int readIndex(StreamReader reader);
}
