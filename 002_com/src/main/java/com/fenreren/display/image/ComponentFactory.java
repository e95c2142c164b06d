package com.fenreren.display.image;

/**
 * Creates {@link DisplayDelegate} instances.
 * @see Filter
 */
public class ComponentFactory {
	public byte flags;
	
	/**
	 * @return a new instance; never null.
	 */
	public Handle createHandle() {
		// Instances are distinct, but all of them share one pipeline decoder.
		return new DisplayDelegate();
	}
}
