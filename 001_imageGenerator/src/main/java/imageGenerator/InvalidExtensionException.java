/*
 * Collects rejected extension classes; getClasses returns the same Vector that addClass appends
 * to.
 */
package imageGenerator;

import java.util.Vector;

/**
 * Provided image encoder classes may be invalid.
 */
public final class InvalidExtensionException extends Exception
{
	private final Vector classes;
	
	public InvalidExtensionException()
	{
		this.classes = new Vector();
	}
	
	public final void addClass(Class clazz)
	{
		this.classes.add(clazz);
	}
	
	public final Vector getClasses()
	{
		return this.classes;
	}
}
