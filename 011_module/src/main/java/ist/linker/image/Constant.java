package ist.linker.image;

/**
 * A pool constant: the address of an object of the image (a type, a member or a header part), filled
 * in when the image is placed.
 */
public class Constant
{
	public final Object target;

	public Constant(Object target)
	{
		this.target = target;
	}

	@Override
	public String toString()
	{
		return String.valueOf(target);
	}
}
