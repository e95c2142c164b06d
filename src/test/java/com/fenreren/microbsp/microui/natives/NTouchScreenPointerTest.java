package com.fenreren.microbsp.microui.natives;

import static com.fenreren.microbsp.microui.natives.NTouchScreenPointer.*;
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class NTouchScreenPointerTest {

	@Test
	void touchScreenActionsAndInitialState() {
		// Each USE reads the property of the next touch screen; a missing one counts as enabled.
		System.setProperty("com.fenreren.microbsp.microui.io.touchscreen.enabled." + TouchID, "false");
		assertFalse(performAction(0, USE));
		assertTrue(performAction(1, USE));
		assertTrue(performAction(1, IS_CALIBRATED));
		assertFalse(performAction(1, FORCE));
		assertTrue(performAction(1, SAVE));
		assertTrue(performAction(1, RESTORE));
		assertFalse(performAction(1, (byte) 9));
		assertEquals(0, NSystemStates.getInitialStateValue(1, 0));
	}
}
