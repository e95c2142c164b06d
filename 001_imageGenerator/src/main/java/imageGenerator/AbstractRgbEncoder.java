package imageGenerator;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;

public abstract class AbstractRgbEncoder extends AbstractPixelEncoder
{
	public AbstractRgbEncoder(AbstractFormatDecoder decoder)
	{
		super(decoder);
	}
	
	@Override
	public boolean configure(String outputFolder, ClassPathRoot[] classPathRoots)
	{
		if (super.configure(outputFolder, classPathRoots))
		{
			// flatten the image onto a white grayscale background
			BufferedImage bufferedImage = new BufferedImage(this.width, this.height, BufferedImage.TYPE_BYTE_GRAY);
			Graphics g = bufferedImage.getGraphics();
			g.setColor(Color.WHITE);
			g.fillRect(0, 0, this.width, this.height);
			g.drawImage(this.image, 0, 0, null); 
			g.dispose();
			this.image = bufferedImage;
			
			return true;
		}
		
		return false;
	}
	
	@Override
	protected final boolean adjustAlpha(boolean hasAlpha)
	{
		// Both branches return false: the subclasses (A1, A2, A4, A8) write the inverted grey as
		// alpha levels, so their images are never opaque.
		if (hasAlpha)
		{
			return false;
		}
		else
		{
			return false;
		}
	}
	
	@Override
	public final boolean isPacked()
	{
		return false;
	}
}
