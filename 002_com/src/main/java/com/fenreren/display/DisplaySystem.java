package com.fenreren.display;

import com.fenreren.graphics.GraphicsOperations;

/**
 * Factory of the display system: builds the graphics operations of the platform's displays.
 */
public abstract class DisplaySystem {

	public abstract GraphicsOperations newDisplaySystem();
}
