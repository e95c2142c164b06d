/*
 * Keeps an eight-entry color table and leaves the per-channel mixing to the subclass's
 * interpolate. fill writes a gradient into the table for lookup, while load stores one color's
 * split channels for scale, so load must run before scale. Both write into the same array, so each
 * overwrites what the other stored.
 */
package com.pelreRix.selroTra.pelreRix;

import com.pelreRix.selroTra.ColorUtils;

/**
 * Palette whose entries are interpolated between two colors.
 */
public abstract class InterpolatedPalette extends PaletteBase {

    private final static int ENTRY_START = 0;
    private final static int ENTRY_STEP = 1;
    private final static int ENTRY_MID = ENTRY_STEP + 1;
    private final static int ENTRY_HALF = ENTRY_MID + 1;
    private final static int ENTRY_HIGH = ENTRY_HALF + 1;
    private final static int ENTRY_LAST = ENTRY_HIGH + 1;

    InterpolatedPalette() {

        super(PaletteBase.ENTRY_BITS);
    }

    @Override
    public void fill(int base, int offset) {
        /* Create fixed-size palette. */

        int index = ENTRY_START;
        int[] RGB = colors;

        RGB[index++] = offset;

        // Entry i is blended with weight 255*i/7 by integer division: index 1 gives 36 and index 7
        // gives 255, which uses the base color's alpha in full.
        while (index < PaletteBase.ENTRY_BITS) {
            /* Linearly interpolate between the base and offset colours. */

            RGB[index] = blend(base,
                    offset,
                    (255 * index) / (PaletteBase.ENTRY_BITS - 1));

            index++;

        }
    }

    @Override
    public void load(int base) {
        int[] RGB = colors;

        // Entries 0 to 3 hold alpha, red, green and blue unpacked; scale reads only these four.
        RGB[ENTRY_START] = ColorUtils.getAlpha(base);
        RGB[ENTRY_STEP] = ColorUtils.getRed(base);
        RGB[ENTRY_MID] = ColorUtils.getGreen(base);
        RGB[ENTRY_HALF] = ColorUtils.getBlue(base);

        RGB[ENTRY_HIGH] = base;
    }

    @Override
    public int scale(int offset, int base) {
        int[] RGB = colors;

        return interpolate((RGB[ENTRY_START] * base) / 255,
                RGB[ENTRY_STEP],
                RGB[ENTRY_MID],
                RGB[ENTRY_HALF],
                offset);
    }

    @Override
    public int blend(int filler, int base, int offset) {
        return interpolate(
                (ColorUtils.getAlpha(filler) * offset) / 255,
                ColorUtils.getRed(filler),
                ColorUtils.getGreen(filler),
                ColorUtils.getBlue(filler),
                base);

    }

    protected abstract int interpolate(int increment, int offset, int base, int index, int fraction);

}
