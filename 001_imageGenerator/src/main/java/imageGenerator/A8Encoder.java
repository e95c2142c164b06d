package imageGenerator;

import com.fenreren.microej.microui.image.GenericDisplayExtension;

/**
 * Encodes a series of 8-bit color alpha pixel data to a
 * implementation-dependant byte[] format.
 *
 */
public final class A8Encoder extends AbstractDisplayImage {

	public A8Encoder(GenericDisplayExtension extension, boolean bigEndian, boolean transposed) {
		super(extension, bigEndian, transposed);
	}
	
	@Override
	public final void writePixels(byte[] dest, int x, int y, int width, int height, int rgb) {
		// Pixels are row-major when transposed and column-major otherwise, with one byte per
		// pixel.
		int index = isTransposed ? x + width * y : y + height * x;
		// The cast keeps only the low 8 bits of the display color.
		dest[index] = (byte) toDisplayColor(rgb);
	}
	
	@Override
	public final byte[] createBuffer(int width, int height) {
		return new byte[width * height];
	}

}
