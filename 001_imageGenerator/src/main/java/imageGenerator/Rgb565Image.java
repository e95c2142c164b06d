/*
 * Packs each pixel into 16-bit RGB565 by keeping the top 5, 6 and 5 bits of red, green and blue;
 * alpha is dropped and the image is always flagged opaque.
 */
package imageGenerator;

/**
 * Direct color RGB565 uncompressed images (16 bits per pixel).
 */
public final class Rgb565Image extends AbstractDirectImage {

	public Rgb565Image(AbstractFormatDecoder display) {
		super(display);
	}

	@Override
	public final int getFormat() {
		return 4;
	}

	@Override
	protected final int getDataSize() {
		// Two bytes per pixel: a 10x10 image takes 200 bytes.
		return (width * height << 4) / 8;
	}

	@Override
	protected final int writePixel(byte[] buffer, int offset, int color, boolean swapped) {
		// For 0xFF8040: red 0xF800, green 0x400, blue 0x8, giving 0xFC08.
		int red = (color & 0xf80000) >> 8;
		int green = (color & 0xfc00) >> 5;
		int blue = (color & 0xf8) >> 3;
		char colour = (char) (red | green | blue);
		ImageUtils.writeChar(buffer, colour, offset, swapped);
		return offset + 2;
	}

	@Override
	protected final boolean adjustAlpha(boolean hasAlpha) {
		return true; // no alpha here
	}

}
