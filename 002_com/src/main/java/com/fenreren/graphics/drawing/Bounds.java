package com.fenreren.graphics.drawing;

import selroTra.selroTra.Struct;

/**
 * Record of an arc's geometry as the rasterisers sweep it, clockwise: the half width (0), the half
 * height (4), the angle the sweep starts at (8) and the one it ends at (12), in degrees.
 */
public class Bounds extends Struct {

	public static final int HALF_WIDTH = 0;
	public static final int HALF_HEIGHT = 4;
	public static final int START = 8;
	public static final int END = 12;

	public Bounds(int address) {
		super(address);
	}

	/**
	 * Stores the half sizes of the w x h box and the arc from start over arc degrees
	 * (counter-clockwise; a negative arc is turned into the positive one that covers the same
	 * sector) as a clockwise sweep from start + arc to start, both in [0, 360).
	 */
	public static void set(Bounds bounds, int w, int h, int start, int arc) {
		if (arc < 0) {
			start += arc;
			arc = -arc;
		}
		start %= 360;
		if (start < 0) {
			start += 360;
		}
		bounds.putInt(HALF_WIDTH, w >> 1);
		bounds.putInt(HALF_HEIGHT, h >> 1);
		bounds.putInt(START, (start + Math.min(arc, 360)) % 360);
		bounds.putInt(END, start);
	}
}
