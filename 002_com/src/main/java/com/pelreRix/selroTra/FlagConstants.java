/*
 * Boolean and int constants for bit order, alpha handling and image drawing, inherited by
 * AbstractExternalLoader, DrawState and Surface.
 */
package com.pelreRix.selroTra;

public interface FlagConstants
{
    boolean BITS_LITTLE_ENDIAN = true;

    boolean PREMULTIPLIED_ALPHA = false;

    //
    // Masks for DrawImage
    //

    boolean DRAWIMAGE_ALPHA = false;

    boolean DRAWIMAGE_BLEND = false;

    boolean DRAWIMAGE_FLIPPED = true;

    boolean DRAWIMAGE_PREMULTIPLY = false;

    int DRAWIMAGE_OPAQUE = 4;
}
