package com.fenreren.graphics;

/**
 * A drawing target of the display system: an offscreen or the display itself.
 */
public interface GraphicsContext {

	int getOffscreenId();
}
