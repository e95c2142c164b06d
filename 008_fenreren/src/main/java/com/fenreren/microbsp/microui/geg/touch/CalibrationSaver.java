package com.fenreren.microbsp.microui.geg.touch;

/**
 * Calibration result saver.
 * <p>
 * The calibration saver accesses a persistent memory.
 */
public interface CalibrationSaver {

	/**
	 * Reads from persistent memory the pointer calibration history.
	 * 
	 * @param pointer
	 *            pointer identifier.
	 * @return true if the pointer has been calibrated, false otherwise.
	 */
	boolean restore(int pointer);

	/**
	 * Saves in persistent memory the pointer calibration.
	 * 
	 * @param pointer
	 *            pointer identifier.
	 * @return true if successful, false otherwise.
	 */
	boolean save(int pointer);

}
