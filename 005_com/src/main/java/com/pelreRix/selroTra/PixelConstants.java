/*
 * Numeric codes that implementing classes such as Sprite and RenderBridge use as bare names:
 * styles, alignments, rotation and flip codes, modes, blend and bit values, counts and two LCD
 * code ranges.
 */
package com.pelreRix.selroTra;

public interface PixelConstants {
    short STYLE_SOLID = 3;
    short STYLE_DASHED = 4;
    short STYLE_DOTTED = 3;
    int ALIGN_LEFT = 0;
    int ALIGN_CENTER = 1;
    int ALIGN_RIGHT = 2;
    int ROTATE_0 = 0;
    int ROTATE_90 = 1;
    int ROTATE_180 = 2;
    int ROTATE_270 = 3;
    int FLIP_X = 4;
    int FLIP_Y = 5;
    int FLIP_BOTH = 6;
    int FLIP_NONE = 7;
    int PIXEL_SIZE_EIGHT = 8;
    int MODE_ZERO = 0;
    int MODE_ONE = 1;
    int MODE_TWO = 2;
    int MODE_THREE = 3;
    int MODE_FOUR = 4;
    boolean USE_ALPHA = true;
    byte SHIFT_FIVE = 5;
    int BLEND_MODE_ONE = 1;
    int BLEND_MODE_TWO = 2;
    int BLEND_MODE_FOUR = 4;
    int CACHE_SIZE_EIGHT = 8;
    int ALPHA_LEVELS = 256;
    int COUNT_THREE = 3;
    int COUNT_SEVEN = 7;
    boolean ENABLE_LCD = true;
    /**
     * The mask values equal the range ends, so the low range covers 65136 to 65151 and the high
     * one 65152 to 65276, with no gap between them.
     */
    int LCD_MASK_LOW = 65136;
    int LCD_MASK_HIGH = 65276;
    int LCD_MIN_LOW = 65136;
    int LCD_MAX_LOW = 65151;
    int LCD_MIN_HIGH = 65152;
    int LCD_MAX_HIGH = 65276;
    int NO_BLEND = 0;
    int BIT_ONE = 1;
    int BIT_TWO = 2;
    int BIT_FOUR = 4;
    int BIT_EIGHT = 8;
    int COUNT_SIX = 6;
    int UNSET = -1;
}
