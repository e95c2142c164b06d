/*
 * Encodes each pixel as a 16-bit ARGB 1555 value, two bytes per pixel in the display's byte order.
 */
package imageGenerator;

public final class Argb1555Encoder extends AbstractDirectImage
{
	public Argb1555Encoder(AbstractFormatDecoder decoder)
	{
		super(decoder);
	}
	
	@Override
	public final int getFormat()
	{
		return 5;
	}
	
	@Override
	protected final int getDataSize()
	{
		return (this.width * this.height << 4) / Byte.SIZE;
	}
	
	@Override
	protected final int writePixel(byte[] buffer, int index, int alphaRgb, boolean reversed)
	{
		// 1 alpha bit, then 5 bits per color channel
		int value =  (ImageUtils.hasSignBits(alphaRgb)? 0x8000 : 0);
		// Red bits 23-19 shift down 9 to bits 14-10, and green and blue land in bits 9-5 and 4-0;
		// e.g. red 0xFF0000 gives 0x7C00 plus the alpha bit.
		value |= (alphaRgb & 0x00F80000) >> (16-7);
		value |= (alphaRgb & 0x0000F800) >> (8-2);
		value |= (alphaRgb & 0x000000F8) >> 3;
		
		ImageUtils.writeChar(buffer, (char)value, index, reversed);
		return index + 2;
	}
}
