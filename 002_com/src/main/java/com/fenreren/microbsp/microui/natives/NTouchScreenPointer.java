package com.fenreren.microbsp.microui.natives;

import com.fenreren.microbsp.microui.Properties;

/**
 * Support of touch screen peripheral.
 */
public class NTouchScreenPointer {

	/**
	 * Touch screen actions
	 */
	public static final byte USE = 0;
	public static final byte IS_CALIBRATED = 1;
	public static final byte FORCE = 2;
	public static final byte SAVE = 3;
	public static final byte RESTORE = 4;

	/**
	 * Index of the next touch screen to check
	 */
	public static int TouchID;
	
	/**
	 * Do something related to a touch screen
	 * 
	 * @param typeAction
	 *            Type of action to do
	 */
	public static boolean performAction(int udid, byte typeAction) {
		// The action depends only on typeAction. Values outside 0 to 4 fall to default and return
		// false.
		switch (typeAction) {
		case USE:
			// Check for touch screen activation
			boolean touchScreenActivated = Properties.get(
		            "com.fenreren.microbsp.microui.io.touchscreen.enabled." + TouchID, true);
			// Each USE call reads the property for the current TouchID and then advances it. The
			// third call reads "...enabled.2". A missing property counts as enabled.
			TouchID++;
			return touchScreenActivated;
		case IS_CALIBRATED:
			// Always reported as calibrated
			return true;
		case FORCE:
			// FORCE always reports false.
			return false;
		case SAVE:
			// SAVE always reports success.
			return true;
		case RESTORE:
			// Always returns true
			return true;
		default:
			return false;
		}
	}

	/**
	 * Calibrate a point. Does nothing.
	 * 
	 * @param x
	 *            x point coordinate
	 * @param y
	 *            y point coordinate
	 */
	public static void calibratePoint(int x, int y, int px, int py) {
		// not implemented
	}
}
