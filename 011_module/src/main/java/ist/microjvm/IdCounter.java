package ist.microjvm;

/**
 * Hands out successive ids, from 0.
 */
public class IdCounter
{
	private int last = -1;

	public int next()
	{
		return ++last;
	}
}
