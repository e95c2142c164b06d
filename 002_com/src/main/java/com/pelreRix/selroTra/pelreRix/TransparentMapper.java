package com.pelreRix.selroTra.pelreRix;

import com.pelreRix.selroTra.Surface;

/**
 * Maps a pixel, passing the surface color through at full intensity.
 */

final class TransparentMapper extends MapperBase {

    /**
     * Returns the surface color unchanged when x is 255, and shades it otherwise.
     */
    @Override
    public int map(Surface object, int fraction, int y, int x) {
        return ColorMapper.mapTransparent(object, fraction, y, x);
    }
}
