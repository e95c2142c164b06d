package imageGenerator;

import java.io.FileOutputStream;
import java.io.IOException;

public abstract class AbstractPixelEncoder extends AlphaAwareImage
{
	// encoded pixel data
	private byte[] encodedData;
	
	public AbstractPixelEncoder(AbstractFormatDecoder decoder)
	{
		super(decoder);
	}

	@Override
	public final boolean encode(ErrorListener error)
	{
		AbstractFormatDecoder abstractDecoder = (AbstractFormatDecoder)this.display;
		boolean reversed = abstractDecoder.bigEndian;
		
		int width = this.width;
		int height = this.height;
		
		// A fresh zero-filled buffer per call; encoders that OR bits into bytes rely on it.
		byte[] buffer = new byte[this.getDataSize()];
		int offset = 0;
		
		// Transposed walks row by row (x inner); otherwise column by column (y inner).
		if (abstractDecoder.isTransposed)
		{
			for (int y = 0; y < height; y++)
			{
				for (int x = 0; x < width; x++)
				{
					offset = this.writePixel(buffer, offset, this.readPixel(x, y), reversed);
				}
			}
		}
		else
		{
			for (int x = 0; x < width; x++)
			{
				for (int y = 0; y < height; y++)
				{
					offset = this.writePixel(buffer, offset, this.readPixel(x, y), reversed);
				}
			}
		}
		
		this.encodedData = buffer;
		return true;
	}
	
	@Override
	public final void writeData(FileOutputStream out) throws IOException
	{
		// Valid only after encode; before that the field is null.
		out.write(this.encodedData);
	}
	
	protected abstract int getDataSize();
	/**
	 * Writes one pixel into the buffer.
	 * @param buffer array that receives converted bytes.
	 * @param index current index of the first converted byte in buffer.
	 * @param argb pixel to convert.
	 * @param reversed byte order flag of the display.
	 * @return index of the next byte to write.
	 */
	protected abstract int writePixel(byte[] buffer, int index, int argb, boolean reversed);
}
