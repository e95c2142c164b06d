/*
 * For touch screen 99, calibration holds after three points that form a triangle, and is lost when
 * the three points are redone in a line. The calibration file property is set to a temporary path
 * first.
 */
package com.fenreren.microbsp.microui.natives;

import static com.fenreren.microbsp.microui.natives.NTouchScreenPointer.*;
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class NTouchScreenPointerTest {

	@Test
	void threePointsThatMakeATriangleCalibrateAndANewRoundInALineDoesNot() {
		int id = 99;
		System.setProperty("com.fenreren.microbsp.microui.io.touchscreen.calibration." + id,
				System.getProperty("java.io.tmpdir") + "/never-written.txt");
		assertFalse(performAction(id, IS_CALIBRATED));
		calibratePoint(id, 0, 120, 50);
		calibratePoint(id, 1, 20, 290);
		calibratePoint(id, 2, 210, 300);
		assertTrue(performAction(id, IS_CALIBRATED));
		calibratePoint(id, 0, 0, 0);
		calibratePoint(id, 1, 10, 10);
		calibratePoint(id, 2, 20, 20);
		assertFalse(performAction(id, IS_CALIBRATED));
	}
}
