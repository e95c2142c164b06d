/*
 * Packs the inverted gray level of each pixel into 1, 2 or 4 bits, filling bytes row by row and
 * starting each row on a new byte. configure computes the row length and resets the bit cursor,
 * encode calls writePixel for every pixel in order, and writeHeader records the padded row length.
 * The cursor fields carry state between writePixel calls, so configure must run before each
 * encode.
 */
package imageGenerator;

// packs inverted gray levels on 1, 2 or 4 bits per pixel
public final class IndexedPixelEncoder extends AbstractRgbEncoder
{
	private final int bpp;
	private final int levelMask;
	private final int alignMask;
	
	private int rowStride;
	private int pixelsPerRow;
	private int bitOffset;
	private int pixelIndex;
	
	public IndexedPixelEncoder(AbstractFormatDecoder decoder, int bpp)
	{
		super(decoder);
		this.bpp = bpp;
		this.levelMask = (1 << bpp) - 1;
		// Pixels per byte minus one: 7 for 1 bpp, 3 for 2 bpp, 1 for 4 bpp.
		this.alignMask = 7 >>> (bpp/2);
	}
	
	@Override
	public final int getFormat()
	{
		switch (this.bpp)
		{
			case 1: return 12;
			case 2: return 11;
			case 4: return 7;
		}
		
		throw new RuntimeException();
	}
	
	@Override
	public final void writeHeader(byte[] buffer)
	{
		super.writeHeader(buffer);
		ImageUtils.writeChar(buffer, (char)this.rowStride, ((AbstractFormatDecoder)this.display).isTransposed? 0 : 2, this.display.bigEndian);
		
		// Only the low two bits of the padding pixel count go into bits 5 and 6 of byte 5.
		int value = this.rowStride - this.pixelsPerRow;
		byte byte5 = buffer[5];
		buffer[5] = (byte)
		(
			(byte)(byte5 & ~0x60)
			|
			((value&3)<<5)
		);
	}
	
	@Override
	public final boolean configure(String outputFolder, ClassPathRoot[] classPathRoots)
	{
		if (super.configure(outputFolder, classPathRoots))
		{
			AbstractFormatDecoder abstractDisplayImage = (AbstractFormatDecoder)this.display;
			this.pixelsPerRow = selectValue(abstractDisplayImage.isTransposed, this.width, this.height);
			// Rounds up to whole bytes; e.g. 2 bpp and 10 pixels give a stride of 12.
			this.rowStride = (this.pixelsPerRow + this.alignMask) & ~this.alignMask;
			
			this.pixelIndex = 0;
			this.bitOffset = 0;
			
			return true;
		}
		
		return false;
	}
	
	@Override
	protected final int getDataSize()
	{
		AbstractFormatDecoder abstractDisplayImage = (AbstractFormatDecoder)this.display;
		return (this.rowStride * selectValue(abstractDisplayImage.isTransposed, this.height, this.width) * this.bpp) / 8;
	}
	
	@Override
	protected final int writePixel(byte[] buffer, int index, int argb, boolean reversed)
	{
		int red = 255-(argb & 0xFF);
		// Scales 0-255 down to the level range: 4 bpp divides by 17, so black becomes 15.
		red /= (255 / this.levelMask);
		
		// Reversed order puts the first pixel of a byte in its high bits, otherwise in its low
		// bits; the OR relies on a zeroed buffer.
		int value = (reversed) ? red << ((this.alignMask * this.bpp) - this.bitOffset) : red << this.bitOffset;
		buffer[index] |= (byte)value;
		
		this.pixelIndex++;
		
		if (this.pixelIndex == this.pixelsPerRow)
		{
			this.pixelIndex = 0;
			// Forcing 8 ends the byte early and leaves its remaining bits as row padding.
			this.bitOffset = 8;
		}
		else
		{
			this.bitOffset += this.bpp;
		}
		
		if (this.bitOffset == 8)
		{
			index += 1;
			this.bitOffset = 0;
		}
		
		return index;
	}
	
	private static int selectValue(boolean transposed, int value1, int value2)
	{
		return transposed? value1 : value2;
	}
}
