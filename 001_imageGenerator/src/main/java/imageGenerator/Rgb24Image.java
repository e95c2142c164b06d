/*
 * Palette encoding with code 3 whose entries are 24-bit RGB with the alpha byte dropped, so the
 * image is always flagged opaque.
 */
package imageGenerator;

import java.util.HashMap;

public final class Rgb24Image extends AbstractPaletteEncoder {

	public Rgb24Image(AbstractFormatDecoder display) {
		super(display, new Rgb888Image(display));
	}

	@Override
	protected final byte getCodeByte() {
		return 0x3;
	}

	@Override
	protected final int encodeColor(int color) {
		// Drops alpha: 0x80FF8000 becomes 0xFF8000.
		return color & 0xffffff;
	}

	@Override
	protected final byte[] buildPalette(HashMap paletteColors) {
		int size = paletteColors.size();
		boolean swapped = display.bigEndian;
		// Three bytes per entry: 4 colors give 12 bytes.
		byte[] palette = new byte[(size * 24) / 8];
		for (int i = -1; ++i < size;) {
			Integer color = (Integer) paletteColors.get(i);
			ImageUtils.writeMedium(palette, color, i * 3, swapped);
		}
		return palette;
	}

	@Override
	protected final int getPaletteLength(byte[] palette) {
		// Inverse of the size above: 12 bytes give 4 entries.
		return (palette.length << 3) / 24;
	}

	@Override
	protected final boolean adjustAlpha(boolean hasAlpha) {
		// Always opaque because the palette holds no alpha.
		return true;
	}

}
