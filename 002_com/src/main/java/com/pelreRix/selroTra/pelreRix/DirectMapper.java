package com.pelreRix.selroTra.pelreRix;

import com.pelreRix.selroTra.Surface;

/**
 * Maps a pixel by reading the color directly from the palette.
 */

final class DirectMapper extends MapperBase {

    /**
     * fraction and y are ignored; only x reaches the palette lookup.
     */
    @Override
    public int map(Surface object, int fraction, int y, int x) {
        return ColorMapper.mapDirect(object, fraction, y, x);
    }
}
