/*
 * Palette encoding with code 2 whose entries are full 32-bit ARGB words in the display's byte
 * order, colors kept unchanged.
 */
package imageGenerator;

import java.util.HashMap;

public final class Palette2Image extends AbstractPaletteEncoder {

	public Palette2Image(AbstractFormatDecoder display) {
		super(display, new Argb8888Encoder2(display));
	}

	@Override
	protected final byte getCodeByte() {
		return 0x2;
	}

	@Override
	protected final int encodeColor(int color) {
		return color;
	}

	@Override
	protected final byte[] buildPalette(HashMap paletteColors) {
		int size = paletteColors.size();
		boolean swapped = display.bigEndian;
		// Four bytes per entry: 3 colors give a 12-byte palette.
		byte[] palette = new byte[(size << 5) / 8];
		for (int i = -1; ++i < size;) {
			// Keys must be the consecutive indices 0 to size-1; a missing index has no entry to
			// unbox.
			int color = ((Integer) paletteColors.get(Integer.valueOf(i))).intValue();
			ImageUtils.writeInt(palette, color, i << 2, swapped);
		}
		return palette;
	}

	@Override
	protected final int getPaletteLength(byte[] palette) {
		// Inverse of the size above: 12 bytes give 3 entries.
		return (palette.length << 3) / 32;
	}

}
