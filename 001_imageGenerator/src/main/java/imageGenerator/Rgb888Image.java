/*
 * Writes each pixel as three RGB bytes, dropping alpha, and always flags the image opaque.
 */
package imageGenerator;

/**
 * Direct color RGB888 uncompressed images (24 bits per pixel).
 */
public final class Rgb888Image extends AbstractDirectImage {

	public Rgb888Image(AbstractFormatDecoder display) {
		super(display);
	}

	@Override
	public final int getFormat() {
		return 3;
	}

	@Override
	protected final int getDataSize() {
		// Three bytes per pixel: a 10x10 image takes 300 bytes.
		return width * height * 24 / 8;
	}

	@Override
	protected final int writePixel(byte[] buffer, int offset, int color, boolean swapped) {
		ImageUtils.writeMedium(buffer, color, offset, swapped);
		// Returns the offset of the next pixel, 3 bytes on.
		return offset + 3;
	}

	@Override
	protected final boolean adjustAlpha(boolean hasAlpha) {
		// alpha is ignored
		return true;
	}

}
