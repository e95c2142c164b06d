/*
 * Implements calibration persistence by passing the pointer identifier with the RESTORE or SAVE
 * action to NTouchScreenPointer.performAction and returning its boolean result.
 */
package com.fenreren.microbsp.microui.geg.touch;

import com.fenreren.microbsp.microui.natives.NTouchScreenPointer;

/**
 * Native calibration result saver.
 */
public class NativeCalibrationSaver implements CalibrationSaver {

	@Override
	public boolean restore(int pointer) {
		return NTouchScreenPointer.performAction(pointer,
				NTouchScreenPointer.RESTORE);
	}

	@Override
	public boolean save(int pointer) {
		return NTouchScreenPointer.performAction(pointer,
				NTouchScreenPointer.SAVE);
	}

}
