/*
 * Rewrites every pixel of the element's width-by-height area by reading it from pixelSource. Each
 * value passes through the colour conversion before it is written back with setPixel.
 */
package com.fenreren.graphics.offscreen;

import ej.duik.Display;

public abstract class OffscreenRenderer extends OffscreenElement {

    public OffscreenRenderer(Display display, int elementType) {
        super(display, elementType);
    }

    // converts the RGB part and keeps the alpha byte
    private int toDisplayColor(final int color) {
        return colorConverter.toOffscreenColor(color) & ((1<<24)-1) |color & ~((1<<24)-1);
    }

    @Override
    public void convertPixels() {
        // Both loops count down from height - 1 and width - 1 to 0, so a zero or negative size
        // writes nothing.
        for (int y = height; --y >=0;) {
            for (int x = width; --x >=0;) {
                setPixel(x,y,toDisplayColor(pixelSource.readPixel(x, y)));
            }
        }
    }
}
