/*
 * Packs each pixel's 3-bit display color into three 1-bit planes stored one after another in one
 * buffer. createBuffer sizes all three planes, and writePixels sets one bit in each plane for a
 * single pixel.
 */
package imageGenerator;

import com.fenreren.microej.microui.image.GenericDisplayExtension;

/**
 * Encodes a series of 3-bit pixel data into three 1-bit planes
 * stored in an array of bytes.
 * 
 *
 */
public final class Bit1Encoder extends AbstractDisplayImage {

	public Bit1Encoder(GenericDisplayExtension extension, boolean bigEndian, boolean transpose) {
		super(extension, bigEndian, transpose);
	}
	
	@Override
	public final void writePixels(byte[] dest, int x, int y, int w, int h, int argb) {
		// Width is rounded up to a multiple of 8 so each row fills whole bytes. For example,
		// transposed with w=10 and h=4 gives pitch 2 and lineSize 8, so the planes start at bytes
		// 0, 8 and 16 of the 24-byte buffer.
		int pitch = pickByLayout((w + 7 & ~7) >>> 3, h);
		int index = pickByLayout(pitch * y + (x >>> 3), y + pitch * (x >>> 3));
		int lineSize = pitch * pickByLayout(h, (w + 7 & ~7) >> 3);
		int pixelMask = x & 7;
		int converted = toDisplayColor(argb);
		// Bit 2 of the color goes to the first plane, bit 1 to the second and bit 0 to the third,
		// each at bit x & 7 of its byte.
		dest[index] = setBitValue (dest[index], pixelMask, (converted >> 2));
		dest[index + lineSize] = setBitValue(dest[index + lineSize], pixelMask, ((converted >> 1) & 0x01));
		dest[index + (lineSize << 1)] = setBitValue(dest[index + (lineSize << 1)], pixelMask, converted & 0x01);
	}
	
	@Override
	public final byte[] createBuffer(int width, int height) {
		return new byte[3 * ((width + 7 & ~7) * height >>> 3)];
	}
	
	@Override
	public final int toDisplayColor(int argb) {
		return super.toDisplayColor(argb) & 0x07;
	}
	
	private int pickByLayout(int value1, int value2) {
		return isTransposed ? value1 : value2;
	}

	private byte setBitValue(byte current, int index, int value) {
		int bitValue = 1 << index;
		return (byte) (value == 1 ? current | bitValue : current & ~bitValue);
	}
}
