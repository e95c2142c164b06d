package com.fenreren.display.image;

/**
 * Creates {@link FallbackDelegate} instances.
 * @see Filter
 */
public class FallbackFactory {
	public byte flags;
	
	/**
	 * @return a new instance; never null.
	 */
	public Handle createHandle() {
		// Instances are distinct, but all of them share one pipeline's renderers.
		return new FallbackDelegate();
	}
}
