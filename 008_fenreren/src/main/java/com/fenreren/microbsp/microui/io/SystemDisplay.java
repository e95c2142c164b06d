package com.fenreren.microbsp.microui.io;

import com.fenreren.microbsp.microui.natives.NSystemDisplay;

import ej.microui.MicroUIFactory;
import ej.microui.display.Display;

/**
 * A display of the platform, bound to a native display: its graphics context on the native
 * context, its pump sized by the natives (property
 * {@code com.fenreren.microbsp.microui.io.display.pumpSize}).
 */
public class SystemDisplay extends Display {

	/**
	 * Builds the display of native index arrayIndex, whose native context is sd.
	 */
	public SystemDisplay(int arrayIndex, int sd) {
		this.arrayIndex = arrayIndex;
		this.graphics = newGraphicsContext(sd);
		initializePump(MicroUIFactory.getInstance().newDisplayPump(this, NSystemDisplay.getDisplayPumpSize(sd)));
	}
}
