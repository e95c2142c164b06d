/*
 * Writes one byte per pixel holding the inverted gray level of the image flattened to grayscale:
 * white gives 0 and black gives 255.
 */
package imageGenerator;

public final class GrayscaleEncoder extends AbstractRgbEncoder
{
	public GrayscaleEncoder(AbstractFormatDecoder decoder)
	{
		super(decoder);
	}
	
	@Override
	public final int getFormat()
	{
		return 8;
	}
	
	@Override
	protected final int getDataSize()
	{
		return (this.width * this.height << 3) / Byte.SIZE;
	}
	
	@Override
	protected final int writePixel(byte[] buffer, int index, int argb, boolean reversed)
	{
		int gray = 255-(argb & 0xFF);
		buffer[index++] = (byte)gray;
		return index;
	}
}
