package com.fenreren.microui.io;

import ej.kf.Feature;
import ej.kf.Kernel;
import ej.microui.display.Display;
import ej.microui.display.Font;
import ej.microui.display.GraphicsContext;

/**
 * Graphics context of a kernel display, which the features draw on too: the references it keeps
 * to a feature's objects are dropped when the feature stops.
 */
public class GraphicsContextKernel extends GraphicsContext {

	/**
	 * Builds a context on the native context sd of the display.
	 */
	public GraphicsContextKernel(Display d, int sd) {
		super(d, sd);
	}

	/**
	 * Drops the font set on this context when the feature owns it (the default font is used
	 * again).
	 */
	public void resetReferences(Feature feature) {
		Font font = this.font;
		if ((font != null) && (Kernel.getOwner(font) == feature)) {
			setFont(null);
		}
	}
}
