package imageGenerator;

import com.fenreren.microej.microui.image.GenericDisplayExtension;

/**
 * Encodes a series of RGB pixel data to a implementation-dependant
 * format stored in an array of bytes.
 * 
 *
 */
public final class Rgb888Encoder extends AbstractDisplayImage {

	/**
	 * Creates an image encoder for 24-bit per pixel images.
	 * @param extension the display extension.
	 * @param bigEndian if the most significant byte is written first.
	 * @param transpose if images are transposed.
	 */
	public Rgb888Encoder(GenericDisplayExtension extension, boolean bigEndian, boolean transpose) {
		super(extension, bigEndian, transpose);
	}
	
	@Override
	public final void writePixels(byte[] dest, int x, int y, int w, int h, int rgb) {
		// Transposed images are laid out row by row (x + w * y), others column by column (y + h *
		// x). For example, x=2, y=1, w=4 gives index 6.
		int index = isTransposed ?  x + w * y : y + h * x;
		// Each pixel takes three bytes, so index 6 starts at byte 18. Only the low 24 bits of the
		// display color are written.
		ImageUtils.writeMedium(dest, toDisplayColor(rgb), (index * 3), bigEndian);
	}
	
	@Override
	public final byte[] createBuffer(int width, int height) {
		return new byte[width * height * 3];
	}
	
}
