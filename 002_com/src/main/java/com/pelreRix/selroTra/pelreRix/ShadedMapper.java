package com.pelreRix.selroTra.pelreRix;

import com.pelreRix.selroTra.Surface;

/**
 * Maps a pixel by scaling the bitmap color with the palette.
 */

final class ShadedMapper extends MapperBase {

    /**
     * Scales the bitmap pixel read at (fraction, y) by the intensity x.
     */
    @Override
    public int map(Surface object, int fraction, int y, int x) {
        return ColorMapper.mapShaded(object, fraction, y, x);
    }
}
