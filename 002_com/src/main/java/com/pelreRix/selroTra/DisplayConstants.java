/*
 * Gathers constants for loader flags, color types, display requirement bits, alpha masks and
 * Arabic code-point ranges. It extends StatusCodes, and AbstractExternalLoader, DrawHelper and
 * Surface implement it, so they use all these names unqualified.
 */
package com.pelreRix.selroTra;

import com.fenreren.graphics.StatusCodes;

public interface DisplayConstants extends StatusCodes
{
    //
    // Flags for display loader
    //

    short LOADER_TRUECOLOR = 3;

    short LOADER_RICHCOLOR = 4;

    /**
     * Holds 3, the same value as LOADER_TRUECOLOR, so a comparison against either constant matches
     * both.
     */
    short LOADER_OPTIMIZED_STREAM = 3;

    int LOADER_COLOR_SMALL = 0;

    int LOADER_GRAY_SCALE = 1;

    int LOADER_BLACK_WHITE = 2;

    //
    // Display connection Type
    //

    int CONNECTION_DIRECT = 0;
    int CONNECTION_COPY = 1;
    int CONNECTION_SWITCH = 2;

    //
    // Color Type
    //

    int COLOR_TYPE_BLACK_WHITE = 0;
    int COLOR_TYPE_GRAY_4 = 1;
    int COLOR_TYPE_GRAY_16 = 2;
    int COLOR_TYPE_GRAY_256 = 3;
    int COLOR_TYPE_RGB_565 = 4;
    int COLOR_TYPE_RGB_666 = 5;
    int COLOR_TYPE_RGB_888 = 6;
    int COLOR_TYPE_ARGB_8888 = 7;

    //
    // Image buffer mode
    //

    boolean IMAGE_BUFFER_MODE = true;

    //
    // Native Display Requirements
    //

    int REQUIRE_FLUSH = 1;

    /**
     * Each requirement is a distinct single bit (1, 2, 4, 8, 256), so requirements combine with OR
     * and are tested separately; REQUIRE_FLUSH | REQUIRE_ALPHA gives 5.
     */
    int REQUIRE_CLIP = 2;

    int REQUIRE_ALPHA = 4;

    int REQUIRE_TRANSFORM = 8;

    int REQUIRE_BACK_BUFFER = 256;

    int ALPHA_SHIFT = 24;

    /**
     * Equals 0xFF << ALPHA_SHIFT, the same value as ColorUtils.ALPHA_MASK; masking pixel
     * 0x80123456 yields 0x80000000.
     */
    int ALPHA_MASK = 0xFF000000;

    //
    // Memory errors
    //

    int ERROR_OUT_OF_MEMORY = 3;

    //
    // Constant images
    //

    int IMAGE_INDEX_MASK = 7;

    int IMAGE_KIND_CONSTANT = 0;

    int IMAGE_KIND_DYNAMIC = 1;

    boolean CONSTANT_IMAGES = true;

    //
    // Arabic presentation forms B (U+FE70..U+FEFC)
    //

    int ARABIC_FORMS_FIRST = 0xFE70;

    int ARABIC_FORMS_LAST = 0xFEFC;

    /**
     * Marks 0xFE70..0xFE7F and letters 0xFE80..0xFEFC split the whole forms range with no gap or
     * overlap.
     */
    int ARABIC_MARKS_FIRST = 0xFE70;

    int ARABIC_MARKS_LAST = 0xFE7F;

    int ARABIC_LETTERS_FIRST = 0xFE80;

    int ARABIC_LETTERS_LAST = 0xFEFC;

    //
    // Logical color options
    //

    int LOGICAL_COLOR_NONE = 0;

    int LOGICAL_COLOR_FOREGROUND = 1;

    int LOGICAL_COLOR_BACKGROUND = 2;

    int LOGICAL_COLOR_COUNT = 8;

    //
    // Saved state
    //

    int SAVED_STATE_SIZE = 6;

    /**
     * Value of an invalid index.
     */
    int INVALID_INDEX = -1;
}
