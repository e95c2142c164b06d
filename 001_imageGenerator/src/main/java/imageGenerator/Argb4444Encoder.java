/*
 * Packs each pixel into 16 bits with 4 bits per channel, written as two bytes in the display's
 * byte order.
 */
package imageGenerator;

public final class Argb4444Encoder extends AbstractDirectImage
{
	public Argb4444Encoder(AbstractFormatDecoder decoder)
	{
		super(decoder);
	}
	
	@Override
	public final int getFormat()
	{
		return 6;
	}
	
	@Override
	protected final int getDataSize()
	{
		return (this.width * this.height << 4) / Byte.SIZE;
	}
	
	@Override
	protected final int writePixel(byte[] buffer, int index, int argb, boolean reversed)
	{
		// keep the 4 most significant bits of each channel
		int value =
			(argb & 0xF0000000) >> 16
			|
			(argb & 0x00F00000) >> 12
			|
			(argb & 0x0000F000) >> 8
			|
			(argb & 0x000000F0) >> 4;
		
		// The char cast drops the sign bits that >> copies from a set alpha bit; e.g. 0x80FF8040
		// gives 0x8F84.
		ImageUtils.writeChar(buffer, (char)value, index, reversed);
		
		return index + 2;
	}
}
