package com.fenreren.microbsp.microui.natives;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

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
	 * The calibration points (x0, y0, x1, y1, x2, y2) of each touch screen, once it is calibrated.
	 */
	private static final Map<Integer, int[]> Calibrations = new HashMap<>();

	/**
	 * The points of the calibrations in progress.
	 */
	private static final Map<Integer, int[]> Pending = new HashMap<>();

	/**
	 * @return the file that keeps the calibration of touch screen id (property
	 *         com.fenreren.microbsp.microui.io.touchscreen.calibration.&lt;id&gt;); none: the touch
	 *         screen needs no calibration
	 */
	private static Path calibrationFile(int id) {
		String file = System.getProperty("com.fenreren.microbsp.microui.io.touchscreen.calibration." + id);
		return (file == null) ? null : Path.of(file);
	}
	
	/**
	 * Do something related to a touch screen
	 * 
	 * @param typeAction
	 *            Type of action to do
	 */
	public static boolean performAction(int udid, byte typeAction) {
		// typeAction chooses the action; IS_CALIBRATED, SAVE and RESTORE act on touch screen udid.
		// Values outside 0 to 4 fall to default and return false.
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
			// Calibrated when no calibration file is named for it, else once its points are known
			synchronized (NTouchScreenPointer.class) {
				return (calibrationFile(udid) == null) || (Calibrations.get(udid) != null);
			}
		case FORCE:
			// FORCE always reports false.
			return false;
		case SAVE:
			// The points are written to the calibration file ("x y" a line), when one is named.
			return save(udid, calibrationFile(udid));
		case RESTORE:
			// The points are read back from the calibration file, when one is named.
			return restore(udid, calibrationFile(udid));
		default:
			return false;
		}
	}

	private static synchronized boolean save(int id, Path file) {
		if (file == null) {
			return true;
		}
		int[] points = Calibrations.get(id);
		if (points == null) {
			return false;
		}
		try {
			Files.writeString(file, points[0] + " " + points[1] + "\n" + points[2] + " " + points[3] + "\n" + points[4]
					+ " " + points[5] + "\n");
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	private static synchronized boolean restore(int id, Path file) {
		if (file == null) {
			return true;
		}
		try {
			String[] values = Files.readString(file).trim().split("\\s+");
			int[] points = new int[6];
			for (int i = 0; i < 6; i++) {
				points[i] = Integer.parseInt(values[i]);
			}
			Calibrations.put(id, points);
			return true;
		} catch (IOException | RuntimeException e) {
			return false;
		}
	}

	/**
	 * Registers the display point (x, y) as the calibration point index (0, 1, 2) of touch screen
	 * id: the simulated touch is at the target itself. A point 0 starts a new calibration; it is
	 * calibrated when its three points make a triangle.
	 */
	public static synchronized void calibratePoint(int id, int index, int x, int y) {
		int[] points = Pending.get(id);
		if (points == null) {
			points = new int[6];
			Pending.put(id, points);
		}
		if (index == 0) {
			Calibrations.remove(id);
		}
		points[index * 2] = x;
		points[index * 2 + 1] = y;
		if ((index == 2) && ((points[2] - points[0]) * (points[5] - points[1]) != (points[4] - points[0]) * (points[3] - points[1]))) {
			Calibrations.put(id, points.clone());
		}
	}
}
