package imageGenerator;

import com.fenreren.microej.microui.image.GenericDisplayExtension;

import java.io.FileOutputStream;
import java.io.IOException;

public final class GenericDisplayEncoder extends AlphaAwareImage
{
	// tableau des octets décomposés, en fonction du format choisi
	private byte[] encodedData;
	
	public GenericDisplayEncoder(AbstractFormatDecoder decoder)
	{
		super(decoder);
	}
	
	@Override
	public final boolean isPacked()
	{
		return true;
	}
	
	// alpha is kept as requested only when opaque black and transparent differ in the display format
	@Override
	protected final boolean adjustAlpha(boolean hasAlpha)
	{
		AbstractDisplayImage abstractImage = (AbstractDisplayImage)this.display;
		int opaqueBlack = ((GenericDisplayExtension)abstractImage.extension).convertARGBColorToDisplayColor(0xFF000000);
		int transparent = ((GenericDisplayExtension)abstractImage.extension).convertARGBColorToDisplayColor(0);
		
		// count the bits that differ between both display colors
		int differentBits = 0;
		// Visits all 32 bits; the shift reaches 0 after bit 31.
		for (int bit = 1; bit != 0; bit <<= 1)
		{
			differentBits += (opaqueBlack & bit) != (transparent & bit) ? 1 : 0;
		}
		
		// Equivalent to opaqueBlack != transparent; when both map to the same display value, true
		// is returned whatever hasAlpha is.
		if (differentBits > 0)
		{
			return hasAlpha;
		}
		return true;
	}
	
	@Override
	public final int getFormat()
	{
		return 0;
	}
	
	@Override
	public final boolean encode(ErrorListener error)
	{
		AbstractDisplayImage abstractImage = (AbstractDisplayImage)this.display;
		
		// populate the bytes
		int width = this.width;
		int height = this.height;
		byte[] destination = abstractImage.createBuffer(width, height);
		
		// ecriture dans l'ordre attendu par le display
		int y = 0;
		int x = 0;
		
		// Visits rows and columns from the last index down to 0; writePixels receives the
		// coordinates, so the byte placement does not depend on this order.
		for (y = height; --y >= 0;)
		{
			for (x = width; --x >= 0;)
			{
				int argb = this.readPixel(x, y);
				abstractImage.writePixels(destination, x, y, width, height, argb);
			}
		}
			
		// capacité totale du tableau doit etre multiple de 4
		int ln = destination.length;
		// Rounds up to a multiple of 4, e.g. 10 becomes 12; the extra bytes stay zero.
		this.encodedData = new byte[(ln + 3) & ~3];
		
		System.arraycopy(destination, 0, this.encodedData, 0, ln);
		return true;
	}
	
	@Override
	public final void writeData(FileOutputStream out) throws IOException
	{
		out.write(this.encodedData); 
	}
}
