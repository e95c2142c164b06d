/*
 * Compile-time boolean switches for classes that implement this interface: ENABLE_BLEND,
 * SMOOTH_SCALING and ENABLE_CLIPPING are true, and the other eleven are false.
 */
package com.pelreRix.selroTra;

public interface FlagConstants {
    boolean ENABLE_BLEND = true;
    boolean DISABLE_CACHE = false;
    boolean USE_SOFT_EDGE = false;
    boolean FORCE_OPAQUE = false;
    boolean SMOOTH_SCALING = true;
    boolean SKIP_CLIP      = false;
    boolean IS_MIRRORED   = false;
    boolean HAS_ALPHA     = false;
    boolean IS_PREMULTIPLIED = false;
    boolean LOCK_PALETTE  = false;
    boolean ALLOW_OVERFLOW = false;
    boolean DEBUG_BOUNDS   = false;
    boolean USE_FAST_PATH  = false;
    boolean ENABLE_CLIPPING = true;
}
