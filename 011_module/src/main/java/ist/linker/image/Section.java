package ist.linker.image;

/**
 * A section of the image held by the constant pool.
 */
public class Section
{
	public byte[] content;

	public Section(byte[] content)
	{
		this.content = content;
	}
}
