package imageGenerator;

public final class GeneratorOptions extends ImageOptions
{
	// endianness
	public String endianness;
	
	// bpp
	public String bpp;

	// pixel encoding
	public String pixel;

	// layout
	public String layout;
	
	// output
	public String outputFolder;
	public String extension;
	
	/**
	 * Stores the raw value of a recognized option without validation; any other option is passed
	 * to the superclass, which tells whether it consumed the value.
	 */
	@Override
	public final boolean handleOption(String option, String value)
	{
		if (option.equals("-endianness"))
		{
			this.endianness = value;
			return true;
		}
		else if (option.equals("-bpp"))
		{
			this.bpp = value;
			return true;
		}
		else if (option.equals("-pixel"))
		{
			this.pixel = value;
			return true;
		}
		else if (option.equals("-layout"))
		{
			this.layout = value;
			return true;
		}
		else if (option.equals("-outputFolder"))
		{
			this.outputFolder = value;
			return true;
		}
		else if (option.equals("-extension"))
		{
			this.extension = value;
			return true;
		}
		else
		{
			return super.handleOption(option, value);
		}
	}
}
