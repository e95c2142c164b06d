package com.fenreren.graphics;

import com.fenreren.display.DisplaySystem;

/**
 * Holds the display system: the factory is set once, and the graphics operations are built from
 * it on the first request and kept.
 */
public class DisplaySystemHolder {

	private static DisplaySystem factory;
	private static GraphicsOperations displaySystem;

	public static synchronized void setSingleton(DisplaySystem system) {
		factory = system;
		displaySystem = null;
	}

	public static synchronized GraphicsOperations getDisplaySystem() {
		if (displaySystem == null && factory != null) {
			displaySystem = factory.newDisplaySystem();
		}
		return displaySystem;
	}
}
