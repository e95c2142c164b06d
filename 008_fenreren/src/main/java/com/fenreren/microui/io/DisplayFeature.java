package com.fenreren.microui.io;

import com.fenreren.microbsp.microui.io.SystemDisplay;

import ej.microui.display.Display;

/**
 * A display used in a feature context, wrapping a kernel display.
 */
public class DisplayFeature extends Display {

	/**
	 * The encapsulated kernel display.
	 */
	private final SystemDisplay kernelDisplay;

	/**
	 * DisplayFeature constructor.
	 * <b>
	 * Builds a new Display in the caller Java context from a SystemDisplay
	 * instance.
	 * </b>
	 * 
	 * @param kernelDisplay
	 * <br>
	 *            The SystemDisplay that is encapsulated in this Display.
	 */
	public DisplayFeature(SystemDisplay kernelDisplay) {
		this.kernelDisplay = kernelDisplay;
		// The feature display reuses the kernel display's native graphics context identifier and
		// pump, so drawing goes to the same native context.
		graphics = newGraphicsContext(kernelDisplay.graphics.sd);
		initializePump(kernelDisplay.pump);
	}

	/**
	 * Used by DisplayPumpKF to reach the kernel display behind a feature-owned display.
	 */
	public SystemDisplay getKernelDisplay() {
		return kernelDisplay;
	}
}
