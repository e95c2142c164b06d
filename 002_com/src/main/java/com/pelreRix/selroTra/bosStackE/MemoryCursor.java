/*
 * Keeps one polygon edge's Bresenham stepping state in a memory record, so that BresenhamLine and
 * PolygonFiller can work on edges by address. Each helper reads a field, adjusts it and writes it
 * back, and callers use what it returns as the field's new value.
 */
package com.pelreRix.selroTra.bosStackE;

import selroTra.selroTra.Struct;
import selroTra.selroTra.DataSource;

/**
 * Memory-backed state of one polygon edge used by the 2D rasteriser.
 * The constants are the offsets of the fields in the memory block.
 */
public class MemoryCursor extends Struct {
    /**
     * Starts at the edge height in scan lines, and PolygonFiller removes the edge once its
     * decremented value goes below zero.
     */
    public static final int REMAINING = 0;
    public static final int ERROR = 4;
    public static final int DX = 8;
    public static final int DY = 12;
    public static final int STEP = 16;
    public static final int X_START = 20;
    public static final int X_FIXED = 24;
    public static final int X_END = 28;
    public static final int STEP_COUNT = 32;
    /**
     * REVERSED takes one byte, so AUX_LIMIT at 40 matches the 40-byte record that ensureBuffers
     * reserves per edge.
     */
    public static final int REVERSED = 36;   // boolean
    public static final int AUX_FLAG = 37;
    public static final int AUX_STATE = 38;
    public static final int AUX_MODE = 39;

    public static final int AUX_LIMIT = 40;
    public MemoryCursor(char start ) {
        super(start);
    }

    public MemoryCursor(int start ) {
        super(start);
    }

    public MemoryCursor(DataSource source, char start)
    {
        super(source, start);
    }

    public MemoryCursor(DataSource source, int start)
    {
        super(source, start);
    }

    public int advanceXEnd(int step) {
        return setInt(X_END, getInt(X_END) + step);
    }

    public int subtractError(int w) {
        return setInt(ERROR, getInt(ERROR) - w);
    }

    public int addError(int h) {
        return setInt(ERROR, getInt(ERROR) + h);
    }

    public int advanceCount(int i) {
        return setInt(STEP_COUNT, getInt(STEP_COUNT) + i);
    }

    /**
     * For an edge from y 10 to y 7 the field starts at 3, and successive calls return 2, 1, 0,
     * then -1.
     */
    public int decrementRemaining() {
        return setInt( REMAINING, getInt( REMAINING) -1);
    }
}
