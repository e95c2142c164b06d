package ej.microui.display;

import com.fenreren.microbsp.microui.natives.NSystemDisplay;

/**
 * A graphics context on a display whose drawings are shown when {@link #flush()} is called.
 */
public class ExplicitFlush extends GraphicsContext {

	/**
	 * Builds a context on the display's native context.
	 */
	public ExplicitFlush(Display d) {
		super(d, d.graphics.sd);
	}

	/**
	 * Shows what was drawn on the display.
	 */
	public void flush() {
		NSystemDisplay.flushScreen(this.sd);
	}
}
