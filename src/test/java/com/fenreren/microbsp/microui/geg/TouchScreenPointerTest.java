/*
 * Checks the calibration of a TouchScreenPointer on a display that shares the default display's
 * graphics and pump. Each explicit flush looks for the cursor at three fixed points, counts the
 * flush and appends the point to targetsShown unless it repeats the last entry. The tests compare
 * that list with the lines written to a temporary file, which the calibration property for TouchID
 * names. One test expects a missing file to lead to all three targets being shown and saved. The
 * other expects a good file to be restored without a flush, and a file with no points to be
 * calibrated again and overwritten. targetsShown and flushes are static and shared, so tests clear
 * the list and compare flushes with a value taken beforehand.
 */
package com.fenreren.microbsp.microui.geg;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.fenreren.microbsp.microui.natives.NTouchScreenPointer;

import ej.microui.display.Display;
import ej.microui.display.ExplicitFlush;
import ej.microui.event.EventGenerator;

/**
 * The touch screen pointer on the default display, calibrated through the simulator's natives
 * (the pool id of each is the simulator's next touch screen, TouchID). The display records, at each flush, the target whose
 * cursor is on the screen.
 */
class TouchScreenPointerTest {

	/**
	 * The touch id is appended to this prefix to name the property that gives the calibration file
	 * path.
	 */
	static final String CALIBRATION = "com.fenreren.microbsp.microui.io.touchscreen.calibration.";
	static Display display;
	static final List<String> targetsShown = new ArrayList<>();
	static int flushes;

	@BeforeAll
	static void start() {
		System.setProperty("arch.endianness", "little");
		System.setProperty("frontpanel.fonts.internal.list", "fonts/small.fnt");
		System.setProperty("com.fenreren.microbsp.microui.io.display.pumpSize", "20");
		Display defaultDisplay = Display.getDefaultDisplay();
		// Reusing the default display's graphics and pump sends drawing to the same screen while
		// this subclass observes each flush.
		display = new Display() {
			{
				graphics = defaultDisplay.graphics;
				pump = defaultDisplay.pump;
			}

			@Override
			public ExplicitFlush getNewExplicitFlush() {
				return new ExplicitFlush(this) {
					@Override
					public void flush() {
						super.flush();
						flushes++;
						// Only these three points are checked; they are the targets the tests
						// expect, in this order.
						for (int[] t : new int[][] { { 120, 50 }, { 20, 290 }, { 210, 300 } }) {
							// the cursor: a cross with a white centre
							if (pixel(this, t[0] - 8, t[1]) == 0xFF000000 && pixel(this, t[0], t[1] - 8) == 0xFF000000
									&& pixel(this, t[0], t[1]) == 0xFFFFFFFF) {
								// The "x y" form matches a line of the calibration file.
								String target = t[0] + " " + t[1];
								// A target seen on consecutive flushes is recorded once: flushes
								// showing 120 50, 120 50, then 20 290 give two entries.
								if (targetsShown.isEmpty() || !targetsShown.get(targetsShown.size() - 1).equals(target)) {
									targetsShown.add(target);
								}
							}
						}
					}
				};
			}
		};
	}

	/**
	 * Reads the single ARGB pixel at (x, y) into a one-element array with a stride of 1.
	 */
	static int pixel(ExplicitFlush g, int x, int y) {
		int[] argb = new int[1];
		g.getARGB(argb, 0, 1, x, y, 1, 1);
		return argb[0];
	}

	@Test
	void anUncalibratedTouchScreenShowsTheThreeTargetsAndSavesTheirPoints() throws Exception {
		Path file = Files.createTempFile("calibration", ".txt");
		// Deleting the new file leaves a fresh path with no file behind it, so no saved
		// calibration exists.
		Files.delete(file);
		System.setProperty(CALIBRATION + NTouchScreenPointer.TouchID, file.toString());
		TouchScreenPointer pointer = new TouchScreenPointer(display);
		pointer.addToSystemPool();
		// The checks that follow expect the calibration to be complete once addToSystemPool
		// returns.
		assertTrue(Arrays.asList(EventGenerator.SystemPool.generators).contains(pointer));
		assertTrue(pointer.isCalibrated());
		assertEquals(List.of("120 50", "20 290", "210 300"), targetsShown);
		// The list is shared, so it is emptied for the other test.
		targetsShown.clear();
		assertEquals("120 50\n20 290\n210 300\n", Files.readString(file));
	}

	@Test
	void aSavedCalibrationIsRestoredWithoutTheScreenAndABadOneIsRedone() throws Exception {
		Path file = Files.createTempFile("calibration", ".txt");
		// Three points are given in the same "x y" line form the pointer writes.
		Files.writeString(file, "100 40\n20 280\n200 290\n");
		System.setProperty(CALIBRATION + NTouchScreenPointer.TouchID, file.toString());
		int before = flushes;
		TouchScreenPointer restored = new TouchScreenPointer(display);
		restored.addToSystemPool();
		assertTrue(restored.isCalibrated());
		// An unchanged flush count shows the points came from the file and no target screen was
		// drawn.
		assertEquals(before, flushes);
		// a file that holds no points: the screen is shown and the file written
		Path bad = Files.createTempFile("calibration", ".txt");
		Files.writeString(bad, "none");
		System.setProperty(CALIBRATION + NTouchScreenPointer.TouchID, bad.toString());
		TouchScreenPointer redone = new TouchScreenPointer(display);
		redone.addToSystemPool();
		assertTrue(redone.isCalibrated());
		assertTrue(flushes > before);
		// The unreadable file is replaced by the three target points.
		assertEquals(List.of("120 50", "20 290", "210 300"), Files.readAllLines(bad));
		targetsShown.clear();
	}
}
