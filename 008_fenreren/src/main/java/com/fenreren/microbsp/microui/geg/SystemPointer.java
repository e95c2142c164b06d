package com.fenreren.microbsp.microui.geg;

import ej.microui.event.EventGenerator;

/**
 * A pointer of the platform (a mouse or a touch screen): its buttons and the area it moves in.
 */
public class SystemPointer extends EventGenerator {

	/**
	 * Number of buttons.
	 */
	public final int nbButtons;

	/**
	 * Width of the area the pointer moves in.
	 */
	public final int width;

	/**
	 * Height of the area the pointer moves in.
	 */
	public final int height;

	/**
	 * Builds a pointer of nbButtons buttons over an area of width x height.
	 */
	public SystemPointer(int nbButtons, int width, int height) {
		this.nbButtons = nbButtons;
		this.width = width;
		this.height = height;
	}
}
