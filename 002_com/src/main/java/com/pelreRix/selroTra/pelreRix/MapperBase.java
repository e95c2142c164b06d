package com.pelreRix.selroTra.pelreRix;

import selroTra.selroTra.BaseObject;

import com.pelreRix.selroTra.Surface;

/**
 * Maps a color to a screen pixel.
 */
public abstract class MapperBase extends BaseObject {

    /**
     * Implementations delegate to ColorMapper's static helpers. x is the palette offset or the
     * intensity, depending on the mapper.
     */
    public abstract int map(Surface object, int fraction, int y, int x);
}
