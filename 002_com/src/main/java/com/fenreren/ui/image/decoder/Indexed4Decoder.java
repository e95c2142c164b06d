package com.fenreren.ui.image.decoder;

import com.fenreren.bosStackC.selroTra.stream.StreamReader;
import com.fenreren.microbsp.microui.Properties;

import ej.duik.Display;

/**
 * Indexed colors on 4 bpp:
 *
 * <ul>
 *   <li>Two pixels per byte
 *   <li>The nibble order depends on the byte order
 * </ul>
 */
public class Indexed4Decoder extends HeaderIndexedDecoder {

	private final int pixelsPerByte;
	private int bitIndex;

	public Indexed4Decoder(Display display, int format) {
		super(display, format);
		boolean layoutByRow = Properties
				.get("com.fenreren.microbsp.microui.io.display.layout", false);
		this.pixelsPerByte = select(layoutByRow, width, height);
		this.bitIndex = 0;
	}

	@Override
	protected int readIndex(StreamReader reader) {
		int index;
		int b = reader.readU8();
		boolean swapped;
		// On an even pixel count the byte is rewound so the next call reads its other nibble;
		// which nibble comes first follows the byte order.
		if ((bitIndex & 1) == 1) {
			swapped = !reader.bigEndian;
		} else {
			swapped = reader.bigEndian;
			reader.skip(-1);
		}
		bitIndex++;
		// Example: a 3-pixel line uses 2 bytes, the second holding one pixel.
		if ((pixelsPerByte & 1) == 1 && bitIndex == pixelsPerByte) {
			// odd line length: the last byte of the line holds a single pixel, skip its unused half
			reader.skip(1);
			bitIndex = 0;
		} 
		index = swapped ? (b >>> 4) : (b & 0x0F);
		return index;
	}

}
