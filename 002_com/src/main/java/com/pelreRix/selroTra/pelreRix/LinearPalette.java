/*
 * Mixes each channel of a color with the same channel of a packed color, weighted by alpha, and
 * packs the three results.
 */
package com.pelreRix.selroTra.pelreRix;

import com.pelreRix.selroTra.ColorUtils;

public class LinearPalette extends InterpolatedPalette {

    private static LinearPalette shared;

    public static LinearPalette getShared() {

        if (shared == null)
            shared = new LinearPalette();

        return (shared);
    }

    @Override
    protected int interpolate(int alpha, int red, int green, int blue, int fraction) {
        return ColorUtils.packRgb(
                channel(red, fraction, alpha, 255 - alpha, 16),
                channel(green, fraction, alpha, 255 - alpha, 8),
                channel(blue, fraction, alpha, 255 - alpha, 0));
    }

    private int channel(int high, int low, int weight1, int weight2, int shift) {
        // Example: high 200, weight1 255 and weight2 0 give 200; with weight1 0, the shifted
        // channel of low comes back unchanged.
        return (high * weight1 + ((low >> shift) & 255) * weight2) / 255;
    }

}
