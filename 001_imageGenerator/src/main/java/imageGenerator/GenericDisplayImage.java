/*
 * Stores each pixel as a 16-bit color converted by the display extension, written in the decoder's
 * byte order.
 */
package imageGenerator;

import com.fenreren.microej.microui.image.GenericDisplayExtension;

/**
 * Supports image generation for {@link GenericDisplayExtension}, with 16 bits
 * per pixel.
 */
public final class GenericDisplayImage extends AbstractDisplayImage {

	public GenericDisplayImage(GenericDisplayExtension extension, boolean transposed, boolean swapped) {
		super(extension, transposed, swapped);
	}

	@Override
	public final byte[] createBuffer(int width, int height) {
		// bpp=16/8
		return new byte[(width * height << 4) / 8];
	}

	@Override
	public final void writePixels(byte[] data, int x, int y, int width, int height, int color) {
		// With width 10 and height 5, pixel (3,2) goes to byte 46 when transposed (row-major) and
		// to byte 34 otherwise (column-major).
		int index = isTransposed ? //
				(y * width + x) << 0x1 : (x * height + y) << 0x1;
		ImageUtils.writeChar(data, (char) toDisplayColor(color), index, bigEndian);

	}

}
