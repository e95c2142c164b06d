package com.fenreren.microbsp.microui.geg;

import ej.microui.event.EventGenerator;

/**
 * A pointer of the platform (a mouse or a touch screen).
 */
public class SystemPointer extends EventGenerator {

	/**
	 * Builds a pointer of nbButtons buttons over an area of width x height (none of them is kept).
	 */
	public SystemPointer(int nbButtons, int width, int height) {
	}
}
