package com.pelreRix.selroTra.pelreRix;

import com.pelreRix.selroTra.Surface;
import com.pelreRix.selroTra.ColorUtils;
import com.fenreren.graphics.DisplaySystemHolder;

/**
 * One static mapper is shared by all callers. Each select() replaces both it and the shared
 * palette contents, so map() always follows the most recent select().
 */
public class ColorMapper {

    /**
     * Holds the active mapping function for converting from the internal color representation to the screen
     * color.
     */
    private static MapperBase mapper;

    /**
     * Selects the mapping function to use for the given surface and prepares the shared palette.
     * 
     * @param skin Surface that is about to be drawn.
     */

    public static void select(Surface skin) {

        int input = skin.color;

        if (skin.isClipped()) {
            // The line color is made opaque by setting its top byte. The palette ramp then runs
            // from this line color toward the clip color.
            palette().fill(input, skin.backgroundColor | 0xFF000000);
            mapper = new DirectMapper();
        } else {
            /* Copy color to shared palette. */
            palette().load(input);

            int alpha = ColorUtils.getAlpha(input);

            // Only a fully opaque color (alpha 255) lets TransparentMapper pass it through at full
            // intensity. Any other alpha is always scaled.
            if (alpha == 255)
                mapper = new TransparentMapper();
            else
                mapper = new ShadedMapper();
        }
    }

    /**
     * select() must run first. Until then mapper is null, and this call throws
     * NullPointerException.
     */
    public static int map(Surface skin, int fraction, int y, int x) {
        /* Remap input color from internal format to screen RGB value. */

        return mapper.map(skin, fraction, y, x);
    }

    public static int mapIndex(int fraction, int index, int offset) {
        /* Remap input color from internal format to screen RGB value. */

        return palette().blend(index, offset, fraction);
    }

    private static Palette palette() {
        /* Use the default palette. */
        return defaultPalette();
    }

    private static Palette defaultPalette() {
        /* Fetch the one and only palette. */
        return PaletteFactory.getInstance();
    }

    static int mapDirect(Surface skin, int fraction, int y, int x) {
        /* Retrieve color directly from the palette. */
        return palette().lookup(x);
    }

    static int mapTransparent(Surface skin, int fraction, int y, int x) {
        /* Check for full intensity. */
        if (x == 255) {
            /* Return the surface color unchanged. */
            return skin.color;
        }

        /* Convert color via image map. */
        return mapShaded(skin, fraction, y, x);

    }

    static int mapShaded(Surface skin, int fraction, int y, int x) {
        /* Extract color from bitmap. */
        int index = DisplaySystemHolder.getDisplaySystem().readPixel(skin.offscreenId, fraction, y);

        /* Blend (scale) the color with the palette. */
        return palette().scale(index, x);
    }
}
