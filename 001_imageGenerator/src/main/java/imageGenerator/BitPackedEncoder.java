package imageGenerator;

import com.fenreren.microej.microui.image.GenericDisplayExtension;

/**
 * Encodes a series of pixel color data to a implementation-dependant
 * format stored in an array of bits. 1, 2 or 4 bits per pixel.
 * 
 *
 */
public final class BitPackedEncoder extends AbstractDisplayImage {

	private int bitsPerPixel;
	private int pixelShift;
	private int pixelsPerByte;
	private int pixelMask;
	
	/**
	 * Creates a image encoder of 1, 2 or 4 bpp.
	 * @param extension the display extension.
	 * @param bigEndian if the most significant byte is written first.
	 * @param pixelWidth bits per pixel, 1, 2 or 4.
	 * @param transposed if images are transposed.
	 */
	public BitPackedEncoder(GenericDisplayExtension extension, boolean bigEndian, int pixelWidth, boolean transposed) {
		super(extension, bigEndian, transposed);
		
		this.bitsPerPixel = pixelWidth;
		// pixelShift is log2 of the pixels per byte: 1 bpp gives 3, 2 bpp gives 2, and any other
		// width gives 1.
		this.pixelShift = (bitsPerPixel == 1) ? 3 : (bitsPerPixel == 2) ? 2 : 1;
		this.pixelsPerByte = 8 / pixelWidth;
		// This is the mask for one pixel, for example 0x0F at 4 bpp.
		this.pixelMask = (1 << pixelWidth) - 1;
	}

	@Override
	public final void writePixels(byte[] dest, int x, int y, int w, int h, int argb) {
		int pitch = pickByLayout(w, alignWidth(h) >>> pixelShift);
		int index = pickByLayout(pitch * (y >>> pixelShift) + x, x * pitch + (y >>> pixelShift));
		byte value = dest[index];
		// This is the bit position of the pixel inside its byte. For 2 bpp and y=5, (5 & 3) << 1 =
		// 2.
		int bitOffset = (y & (pixelsPerByte - 1)) << (3 - pixelShift);

		int displayColor = toDisplayColor(argb);
		// 1 bpp colors are not shifted, because the set-or-clear branch below uses only the mask.
		if (bitsPerPixel == 2 || bitsPerPixel == 4) {
			displayColor <<= bitOffset;
		}
		int bitMask = (pixelMask << bitOffset);
		
		// 1 bpp: set or clear the bit; otherwise replace the bits under the mask
		if (bitsPerPixel != 2 && bitsPerPixel != 4 ) {
			displayColor = (displayColor == pixelMask) ? bitMask | value : ~bitMask & value;
		} else {
			displayColor = (~bitMask & value) | displayColor;
		}
		
		dest[index] = (byte) displayColor;
	}
	
	@Override
	public final byte[] createBuffer(int width, int height) {
		// Height is padded to whole bytes: width 3 and height 5 at 2 bpp gives 3 * 8 * 2 / 8 = 6
		// bytes.
		return new byte[width * alignWidth(height) * bitsPerPixel >>> 3];
	}
	
	@Override
	public final int toDisplayColor(int argb) {
		return super.toDisplayColor(argb) & pixelMask;
	}
	
	private int pickByLayout(int value1, int value2) {
		return isTransposed ? value1 : value2;
	}

	private int alignWidth(int width) {
		// Rounds up to a multiple of pixelsPerByte, which must be a power of two for this mask.
		// For example, 5 becomes 8 with four pixels per byte.
		return ((width  + (pixelsPerByte - 1)) & ~(pixelsPerByte -1));
	}
	
}
