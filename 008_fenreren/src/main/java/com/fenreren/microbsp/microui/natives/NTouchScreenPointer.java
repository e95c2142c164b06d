package com.fenreren.microbsp.microui.natives;

/**
 * Touch pointer interface for native side.
 */
public class NTouchScreenPointer {

	/**
	 * Native action to use the pointer.
	 */
	public static final byte USE = 0;

	/**
	 * Native action to know whether the pointer is calibrated or not.
	 */
	public static final byte IS_CALIBRATED = 1;

	/**
	 * Native action to know whether a new calibration must be computed without
	 * using the persistence.
	 */
	public static final byte FORCE = 2;

	/**
	 * Native action to store the current calibration in the persistence.
	 */
	public static final byte SAVE = 3;

	/**
	 * Native action to restore a previous calibration from the persistence.
	 */
	public static final byte RESTORE = 4;

	/**
	 * Calls a native action.
	 * 
	 * @param id
	 *            pointer identifier.
	 * @param action
	 *            action to execute.
	 * @return boolean state.
	 */
	public static native boolean performAction(int id, byte action);

	/**
	 * Registers the display point ('x', 'y') as the 'index' calibration point.
	 * 
	 * @param id
	 *            pointer identifier.
	 * @param index
	 *            index for the calibration.
	 * @param x
	 *            coordinate on the X-axis on the display, in pixel.
	 * @param y
	 *            coordinate on the Y-axis on the display, in pixel.
	 */
	public static native void calibratePoint(int id, int index, int x, int y);

}
