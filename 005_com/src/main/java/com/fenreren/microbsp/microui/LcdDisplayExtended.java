/*
 * Software display driver that reads its limits from configuration properties, using the given
 * fallbacks; only the offscreen and flying-image limits are keyed per display.
 */
package com.fenreren.microbsp.microui;

import com.pelreRix.bosStackC.SoftDisplayDriver;

import ej.duik.Display;

public class LcdDisplayExtended extends SoftDisplayDriver {

    public LcdDisplayExtended(Display display, boolean useSdt) {
        super(display, useSdt);
    }

    /**
     * Appending the display id lets each display set its own count, otherwise 100.
     */
    @Override
    public int getMaxOffscreens() {
        return Properties.get("com.fenreren.microbsp.microui.io.display.nbOffscreens." + this.display.id, 100);
    }

    @Override
    public int getMaxFlyingImages() {
        return Properties.get("com.fenreren.microbsp.microui.io.display.nbFlyingImages." + this.display.id, 10);
    }

    @Override
    public int getMaxFillPolygonEdges() {
        // Capped at 127, then masked to 0 to 127: a configured 200 yields 127, and -1 yields 127.
        return Math.min(Properties.get("com.fenreren.microbsp.microui.io.display.nbEdges", super.getMaxFillPolygonEdges()), 127) & 0x7F;
    }

    /**
     * This key has no display id, so all displays share one pump size, 0 by default.
     */
    public int getDisplayPumpSize() {
        return Properties.get("com.fenreren.microbsp.microui.io.display.pumpSize", 0);
    }
}
