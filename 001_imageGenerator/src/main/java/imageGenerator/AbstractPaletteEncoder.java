/*
 * Encodes an image as a palette of up to 256 colors followed by one index per pixel. Indexes are
 * packed two per byte as nibbles when the palette has at most 16 entries, and one per byte
 * otherwise. The wrapped pixel encoder is configured and run alongside; if a 257th distinct color
 * appears, every later header and data call goes to it instead. Calls must run configure, then
 * encode, then the header and data methods, because the format, header and data read the palette
 * and padding flag that encode sets.
 */
package imageGenerator;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

public abstract class AbstractPaletteEncoder extends AlphaAwareImage
{
	/**
	 * Run first in encode, so its output is already built if the palette overflows.
	 */
	private final AbstractPixelEncoder pixelEncoder;
	
	// encoded pixel indexes and palette
	private byte[] dataBytes;
	private byte[] paletteBytes;
	
	// more than 256 colors: delegate to the pixel encoder
	private boolean useFallback;
	/**
	 * Set by encode when a row has an odd pixel count and ends on a spare nibble; in the 4-bit
	 * layout writeHeader then writes that dimension plus one and sets flag 0x80 of byte 5.
	 */
	private boolean paddedNibble;
	
	public AbstractPaletteEncoder(AbstractFormatDecoder decoder, AbstractPixelEncoder pixel)
	{
		super(decoder);
		this.pixelEncoder = pixel;
		this.useFallback = false;
	}

	@Override
	public final boolean configure(String outputFolder, ClassPathRoot[] classPathRoots)
	{
		if (super.configure(outputFolder, classPathRoots))
		{
			this.pixelEncoder.configure(outputFolder, classPathRoots);
			return true;
		}
		
		return false;
	}
	
	@Override
	public final boolean isPacked()
	{
		return false;
	}

	@Override
	public final int getFormat()
	{
		// Reads the palette that encode builds, so it is only meaningful after encode.
		return fitsFourBits()? 9 : 10;
	}
	
	@Override
	public final int getHeaderSize()
	{
		if (this.useFallback)
		{
			return this.pixelEncoder.getHeaderSize();
		}
		else
		{
			return super.getHeaderSize() + 1/*code*/ + 1/*numColors*/;
		}
	}
	
	@Override
	public final void writeHeader(byte[] buffer)
	{
		if (this.useFallback)
		{
			this.pixelEncoder.writeHeader(buffer);
		}
		else
		{
			super.writeHeader(buffer);
			buffer[6] = getCodeByte();
			// Stores the palette size minus one, so 256 colors fit in a byte as 255.
			buffer[7] = (byte)(getPaletteLength(this.paletteBytes)-1);
			
			if (fitsFourBits())
			{
				if (this.paddedNibble)
				{
					AbstractFormatDecoder abstractDisplayImage = (AbstractFormatDecoder)this.display;
					// The padded dimension is the one scanned along a row: width when transposed,
					// height otherwise.
					if (abstractDisplayImage.isTransposed)
					{
						ImageUtils.writeChar(buffer, (char)(this.width + 1), 0, this.display.bigEndian);
					}
					else
					{
						ImageUtils.writeChar(buffer, (char)(this.height + 1), 2, this.display.bigEndian);
					}
					
					byte byte5 = buffer[5];
					int $flatroweven = 0x80;
					buffer[5] = (byte)(byte5 | $flatroweven);
				}
			}
		}
	}
	
	protected abstract byte getCodeByte();
	protected abstract int encodeColor(int alphaRgb);
	protected abstract byte[] buildPalette(HashMap colorMap);
	protected abstract int getPaletteLength(byte[] paletteData);

	@Override
	public final boolean encode(ErrorListener error)
	{
		boolean measured = this.pixelEncoder.encode(error);
		
		AbstractFormatDecoder abstractDisplayImage = (AbstractFormatDecoder)this.display;
		int imageWidth = this.width;
		int imageHeight = this.height;
		int limitX = (abstractDisplayImage.isTransposed)? imageWidth : imageHeight;
		int limitY = (abstractDisplayImage.isTransposed)? imageHeight : imageWidth;
		
		// force alignment of the 4 bits lines on 2 nibbles (1 byte)
		int paddedX = (limitX + 1) & ~1;
		
		// data as a sequence of nibbles
		byte[] data = new byte[((paddedX * limitY << 2) / 8)];
		
		// data as a sequence of bytes
		byte[] values = new byte[((imageWidth * imageHeight << 3) / Byte.SIZE)];
		
		// Example: limitX 5 gives paddedX 6, so each row takes 3 bytes and its last high nibble
		// stays zero.
		this.paddedNibble = paddedX - limitX == 1;
		
		// color -> index and index -> color
		HashMap colorIndexes = new HashMap(256);
		HashMap paletteColors = new HashMap(256);
		
		// keep track of written bytes
		int packedPosition = 0;
		int flatPosition = 0;
		int colorCount = 0;
		
		for (int y = 0; y < limitY; y ++)
		{
			for (int x = 0; x < limitX; x ++)
			{
				int xpos = abstractDisplayImage.isTransposed ? x : y;
				int ypos = abstractDisplayImage.isTransposed ? y : x;

				int argb = encodeColor(readPixel(xpos, ypos));
				// Keys are encoded colors; indexes 128 to 255 come back as negative bytes but keep
				// their low bits.
				Byte colorIndex = (Byte)colorIndexes.get(argb);
				
				if (colorIndex != null)
				{
					values[flatPosition ++] = colorIndex;
					packedPosition = writeNibble(colorIndex.byteValue(), data, packedPosition, x);
				}
				else
				{
					if (colorCount < 256)
					{
						// register new color
						paletteColors.put(colorCount, argb);
						colorIndexes.put(argb, (byte)colorCount);
						
						values[flatPosition ++] = (byte)colorCount;
						packedPosition = writeNibble((byte)colorCount, data, packedPosition, x);
						
						colorCount ++;
					}
					else
					{
						// A 257th distinct color: give up the palette and return the pixel
						// encoder's result.
						this.useFallback = true;
						return measured;
					}
				}
			}
			
			// byte-align each row
			if (paddedX != limitX)
			{
				// An odd row ends on a low nibble that writeNibble did not move past, so skip to
				// the next byte to keep rows byte-aligned.
				packedPosition ++;
			}
		}
		
		this.paletteBytes = buildPalette(paletteColors);
		// Both layouts are filled during the scan, so the choice can wait until the palette size
		// is known.
		this.dataBytes = fitsFourBits() ? data : values;
		
		return true;
	}
	
	@Override
	public final void writeData(FileOutputStream out) throws IOException
	{
		if (this.useFallback)
		{
			this.pixelEncoder.writeData(out);
		}
		else
		{
			// palette
			out.write(this.paletteBytes);
			
			// values
			out.write(this.dataBytes);
		}
	}
	
	/**
	 * An even offset overwrites the low nibble of the current byte; an odd offset ORs into the
	 * high nibble and advances. Pixels 0 and 1 therefore share a byte, with pixel 0 in the low
	 * half, and only the low 4 bits of the index are kept.
	 */
	private static int writeNibble(byte color, byte[] buffer, int index, int offset)
	{
		if ((offset & 1) == 1)
		{
			buffer[index] |= (byte)((color & 0xF) << 4);
			index += 1;
		}
		else
		{
			buffer[index] = (byte)(color & 0xF);
		}
		
		return index;
	}
	
	private boolean fitsFourBits()
	{
		return (getPaletteLength(this.paletteBytes) <= 16);
	}
}
