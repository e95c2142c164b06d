package com.pelreRix.selroTra.pelreRix;

/**
 * Base class for palettes that keep their entries in an integer table.
 */
public abstract class PaletteBase implements Palette {

    protected int[] colors;

    protected final static int SHIFT_SHIFT = 3;
    /**
     * Eight entries, since 1 << 3 = 8.
     */
    protected final static int ENTRY_BITS = (1 << SHIFT_SHIFT);

    public PaletteBase(int size) {

        /* Create palette big enough to hold the required number of entries. */
        this.colors = new int[size];
    }

    @Override
    public int lookup(int offset) {
        /* Retrieve value from palette. */
        int entry = colors[offset >>> 5];
        return entry;
    }
}
