/*
 * Accepts BMP data whose bytes 28 to 33 show 1 bit per pixel and no compression, then fills a new
 * image entry row by row from 32-bit words, one bit per pixel, as opaque white or black.
 */
package com.fenreren.ui.image.bmp;

import vm.core.util.CharTable;
import vm.core.Context;
import vm.core.ImageStruct;

import com.pelreRix.selroTra.Flags;
import com.pelreRix.selroTra.bosStackF.DisplayBackend;
import com.fenreren.simulator.image.AbstractDisplay;

public class BmpDecoder extends AbstractDisplay {
	public BmpDecoder() {
		super();
	}

	@Override
	public boolean supports(Context context, int sfSize) {
		return (CharTable.readByte(context, 0) == 'B')
				&& (CharTable.readByte(context, 1) == 'M')
				// 1 bit per pixel, no compression
				&& ((CharTable.readByte(context, 28) == 1)
						&& (CharTable.readByte(context, 29) == 0)
						&& (CharTable.readByte(context, 30) == 0)
						&& (CharTable.readByte(context, 31) == 0)
						&& (CharTable.readByte(context, 32) == 0) && (CharTable.readByte(
						context, 33) == 0));
	}

	@Override
	public int getFormat() {
		return 15;
	}

	private int readWidth(Context sf, int sfSize) {
		return Flags.readInt(sf, 18, true);
	}

	private int readHeight(Context sf, int sfSize) {
		return Flags.readInt(sf, 22, true);
	}

	@Override
	public int decode(Context context, int sfAddress, int sfSize) {

		int width = readWidth(context, sfAddress);
		int height = readHeight(context, sfAddress);

		int e = createEntry(width, height, sfSize);
		// A negative value is an error code and is passed back as is.
		if (e < 0) {
			return e;
		}

		// The int at offset 10 gives where the pixel data starts.
		final int endOfHeader = Flags.readInt(context, 10, true);
		int x = width - 1;
		int currentAddr = endOfHeader;
		DisplayBackend backend = getRenderer();
		ImageStruct imgS = backend.imageUtilsGetStruct();
		backend.imageUtilsPrepareSet(imgS, getEntry(e).image);

		// read pixel data, bottom-up
		for (int y = height; --y >= 0;) {
			int col = -1;
			int nbBits = width; // number of bits left to read on the line
			while (col < x) {
				int sval = Flags.readInt(context,currentAddr,false);
				currentAddr += 4; // 4 bytes -> 32 bits

				// Each row consumes whole words. For width 40, the first word leaves nbBits at 8
				// and off at 0, so all 32 bits are drawn. The second word gives nbBits -24 and off
				// 24, so only bits 31 to 24 are drawn, ending at col 39.
				nbBits -= 32;
				int off = 0;
				if (nbBits < 0) {
					off = -nbBits;
				}
				// bitwise decoding of the 32-bit integer
				for (int i = 32; --i >= off;) {
					// Bits are taken from the most significant bit down, so bit 31 is the leftmost
					// pixel of each word.
					if (((sval >>> i) & 0x1) != 0) {
						backend.imageUtilsSet(imgS, 0xffffffff, ++col, y);
					} else {
						backend.imageUtilsSet(imgS, 0xff000000, ++col, y);
					}
				}
			}
		}
		// Every pixel was written with alpha 0xff, so the entry can be marked opaque.
		getDisplaySystem().setOpaque(e);

		return e;

	}
}
