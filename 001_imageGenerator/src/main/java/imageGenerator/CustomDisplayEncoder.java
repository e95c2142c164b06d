/*
 * Hands the whole image and its color names to the display's CustomDisplayExtension, which returns
 * the packed bytes. writeData copies those bytes to the file unchanged, so encode must succeed
 * before writeData.
 */
package imageGenerator;

import com.fenreren.microej.microui.image.CustomDisplayExtension;

import java.io.FileOutputStream;
import java.io.IOException;

public final class CustomDisplayEncoder extends AbstractImage
{
	private String[] colorNames;
	private ErrorConfig errorReporter;
	
	// tableau des octets décomposés, en fonction du format choisi
	private byte[] encodedData;
	
	public CustomDisplayEncoder(AbstractDecoder decoder, String[] names, ErrorConfig reporter)
	{
		super(decoder);
		this.colorNames = names;
		this.errorReporter = reporter;
	}
	
	@Override
	public final int getFormat()
	{
		return 255;
	}
	
	@Override
	public final boolean isPacked()
	{
		return true;
	}

	@Override
	public final boolean encode(ErrorListener error)
	{
		CustomDisplayExtension customDisplayExtension = ((CustomDisplayExtension)this.display.extension);
		
		// A null result means the display cannot encode this format. Code 16 is then set on the
		// shared reporter, matching the unsupported-format text at index 16 of ErrorMessages, and
		// the caller gets false.
		byte[] encodedData = customDisplayExtension.encodeImage(this.image, this.colorNames);
		if (encodedData == null)
		{
			// the screen does not support the specified format
			ErrorMessage errorMessage = (ErrorMessage)this.errorReporter;
			errorMessage.code = 16;
			error.report(errorMessage);
			
			return false;
		}
		
		this.encodedData = encodedData;
		return true;
	}
	
	@Override
	public final void writeData(FileOutputStream out) throws IOException
	{
		out.write(this.encodedData); 
	}
}
