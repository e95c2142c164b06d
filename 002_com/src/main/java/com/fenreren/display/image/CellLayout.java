package com.fenreren.display.image;

import selroTra.selroTra.DataSource;
import selroTra.selroTra.RasterBuffer;
import selroTra.selroTra.Struct;

/**
 * Record holding a position that can be moved along both axes.
 */
public class CellLayout extends Struct implements RasterBuffer {
	/**
	 * Field positions in the record: 4 holds x and 8 holds y.
	 */
	public static final int ALIGN_0 = 0;
	/**
	 * @see #advanceX(int)
	 */
	public static final int ALIGN_4 = 4;


	public static final int ALIGN_8 = 8;
	public static final int ALIGN_12 = 12;
	public static final int ALIGN_16 = 16;
	public static final int ALIGN_20 = 20;
	public static final int ALIGN_24 = 24;

	public CellLayout(char len) {
		super(len);
	}
	
	public CellLayout(int len) {
		super(len);
	}
	
	
	public CellLayout(DataSource bytes, char off) {
		super(bytes, off);
	}
	
	public CellLayout(DataSource src, int off) {
		super(src, off);
	}

	/**
	 * Moves the current position several pixels right.
	 * @param delta  number of pixels
	 * @return the new x index
	 * @see #retreatX(int)
	 */
	public int advanceX(int delta) {
		// Plain int addition with no clamping, so Integer.MAX_VALUE + 1 wraps to
		// Integer.MIN_VALUE.
		int x = getInt(ALIGN_4);
		return setInt(ALIGN_4, x+delta);
	}

	/**
	 * Retreats by the specified delta.
	 */
	public int retreatX(int delta) {
		int x = getInt(ALIGN_4);
		// A negative delta moves right instead of left.
		return setInt(ALIGN_4, x-delta);
	}

	/**
	 * Moves the current position several pixels down.
	 * @see #advanceX(int)
	 */
	public int advanceY(int delta) {
		// Same arithmetic as advanceX, applied to the y field.
		int y = getInt(ALIGN_8);
		return setInt(ALIGN_8, y+delta);
	}

	public int retreatY(int delta) {
		int y = getInt(ALIGN_8);
		return setInt(ALIGN_8, y-delta);
	}

	
}
