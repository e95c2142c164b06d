/*
 * Writes each ARGB pixel unchanged as a 4-byte int in the display's byte order, so the data takes
 * width times height times 4 bytes.
 */
package imageGenerator;

public final class Argb8888Encoder2 extends AbstractDirectImage
{
	public Argb8888Encoder2(AbstractFormatDecoder decoder)
	{
		super(decoder);
	}
	
	@Override
	public final int getFormat()
	{
		return 2;
	}
	
	@Override
	protected final int getDataSize()
	{
		return (this.width * this.height << 5) / Byte.SIZE;
	}
	
	@Override
	protected final int writePixel(byte[] buffer, int index, int rgb, boolean reversed)
	{
		ImageUtils.writeInt(buffer, rgb, index, reversed);
		return index + 4;
	}
}
