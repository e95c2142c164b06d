package imageGenerator;

import com.fenreren.microej.microui.image.GenericDisplayExtension;

/**
 * Encodes a series of ARGB pixel data to a implementation-dependant
 * format stored in an array of bytes.
 * 
 *
 */
public final class Argb8888Encoder extends AbstractDisplayImage {

	/**
	 * Creates an image encoder for 32-bit per pixel images.
	 * @param extension the display extension.
	 * @param bigEndian if the most significant byte is written first.
	 * @param transpose if images are transposed.
	 */
	public Argb8888Encoder(GenericDisplayExtension extension, boolean bigEndian, boolean transpose) {
		super(extension, bigEndian, transpose);
	}
	
	@Override
	public final void writePixels(byte[] dest, int x, int y, int w, int h, int argb) {
		// Pixel order is the same as in the 24-bit encoder: row-major when transposed,
		// column-major otherwise.
		int index = isTransposed ? x + w * y : y + h * x;
		// Shifting by 2 gives four bytes per pixel, so index 6 starts at byte 24. bigEndian selects
		// most significant byte first.
		ImageUtils.writeInt(dest, toDisplayColor(argb), index << 2, bigEndian);
	}
	
	@Override
	public final byte[] createBuffer(int width, int height) {
		return new byte[(width * height) << 2];
	}
	
}
