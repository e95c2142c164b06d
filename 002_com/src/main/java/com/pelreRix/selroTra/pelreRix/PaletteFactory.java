/*
 * Lazily creates one LinearPalette on first call and returns it on every later call.
 */
package com.pelreRix.selroTra.pelreRix;

public class PaletteFactory {

    private static Palette instance;

    public static Palette getInstance() {

        if (instance == null) {
            instance = new LinearPalette();
        }

        return (instance);
    }
}
