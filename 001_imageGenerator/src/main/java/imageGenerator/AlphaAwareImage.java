package imageGenerator;

/**
 * Tracks whether the image is opaque.
 */
public abstract class AlphaAwareImage extends AbstractImage {

	private boolean opaque = true;

	public AlphaAwareImage(AbstractFormatDecoder format) {
		super(format);
	}

	@Override
	public void writeHeader(byte[] buffer) {
		super.writeHeader(buffer);
		// Bit 0x4 of byte 5 reflects only pixels read through readPixel before the header is
		// written.
		buffer[5] = ImageUtils.applyBitMask(buffer[5], 0x4, adjustAlpha(opaque));
	}

	/**
	 * Subclasses must use this method instead of super.image.getRGB() to
	 * populate {@link #opaque}.
	 */
	protected final int readPixel(int x, int y) {
		int color = image.getRGB(x, y);
		opaque &= ImageUtils.hasSignBits(color);
		return color;
	}

	/**
	 * Subclasses without alpha override this to force the flag on.
	 */
	protected boolean adjustAlpha(boolean hasAlpha) {
		return hasAlpha;
	}

}
