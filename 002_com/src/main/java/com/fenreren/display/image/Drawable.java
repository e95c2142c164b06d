package com.fenreren.display.image;

/**
 * @see Sized
 */
public interface Drawable extends Sized {
	/**
	 * Finalizes the current offscreen.
	 */
	void finish();
}
