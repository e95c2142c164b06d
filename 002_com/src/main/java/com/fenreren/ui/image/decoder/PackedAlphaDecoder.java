/*
 * Decodes alpha images whose bitDepth-bit samples are packed into bytes, and scales each sample to
 * an 8-bit alpha with zero color. readSample keeps its bit offset and pixel count between calls,
 * so samples must be read in order.
 */
package com.fenreren.ui.image.decoder;

import com.fenreren.bosStackC.selroTra.stream.StreamReader;
import com.fenreren.microbsp.microui.Properties;

import ej.duik.Display;

public class PackedAlphaDecoder extends SkinDecoder {

	private static final int BITS_PER_BYTE = 8;

	private final int bitDepth;
	private final int maxValue;
	private final int pixelsPerByte;
	private int bitOffset;
	private int pixelIndex;

	public PackedAlphaDecoder(Display display, int format, int bitDepth) {
		super(display, format);
		this.bitDepth = bitDepth;
		this.maxValue = (1 << bitDepth) - 1;
		boolean layoutByRow = Properties
				.get("com.fenreren.microbsp.microui.io.display.layout", false);
		this.pixelsPerByte = select(layoutByRow, width, height);
		this.pixelIndex = 0;
		this.bitOffset = 0;
	}

	@Override
	protected int readSample(StreamReader reader) {
		int index = (reader.readU8() >>> select(!reader.bigEndian, bitOffset, (8 - bitDepth - bitOffset))) & maxValue;
		pixelIndex++;
		if (pixelIndex == pixelsPerByte) {
			// end of line: the remaining bits of the byte are padding
			pixelIndex = 0;
			bitOffset = BITS_PER_BYTE;
		} else {
			bitOffset += bitDepth;
		}
		// With bitDepth 2, bitOffset steps through 0, 2, 4, 6 and then 8. Below 8 the reader is
		// moved back, so the next readU8 reads this byte again.
		if (bitOffset != BITS_PER_BYTE) {
			// stay on the same byte for the next sample
			reader.skip(-1);
		} else {
			bitOffset = 0;
		}
		return toArgb(index);
	}

	@Override
	public int toArgb(int value) {
		// With bitDepth 4 the factor is 255 / 15 = 17, so sample 15 gives alpha 255, and fromArgb
		// maps 255 back to 15.
		int a = value * (255 / maxValue);
		return a << 24;
	}

	@Override
	public int fromArgb(int value) {
		int a = (value >>> 24) / (255 / maxValue);
		return a;
	}

}
