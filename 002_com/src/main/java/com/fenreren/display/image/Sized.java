package com.fenreren.display.image;

/**
 * Gives access to the identifier of the target.
 */
public interface Sized {
	/**
	 * @return the identifier of the target offscreen.
	 */
	public int getId();
}
