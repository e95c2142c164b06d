package com.fenreren.microbsp.microui;

import com.pelreRix.bosStackC.SoftDisplayDriver;

import ej.duik.Display;

public class LcdDisplayExtended extends SoftDisplayDriver {

    public LcdDisplayExtended(Display display, boolean useSdt) {
        super(display, useSdt);
    }

    @Override
    public int getMaxOffscreens() {
        // Per-display keys end with the display id; without one, 100 offscreens are allowed.
        return Properties.get("com.fenreren.microbsp.microui.io.display.nbOffscreens." + this.display.id, 100);
    }

    @Override
    public int getMaxFlyingImages() {
        return Properties.get("com.fenreren.microbsp.microui.io.display.nbFlyingImages." + this.display.id, 10);
    }

    @Override
    public int getMaxFillPolygonEdges() {
        // Masked to 0 to 127, so a configured 200 yields 72.
        return Properties.get("com.fenreren.microbsp.microui.io.display.nbEdges", super.getMaxFillPolygonEdges()) & 0x7F;
    }

    public int getDisplayPumpSize() {
        // Defaults to 0 when unset; this is a new method, not an override.
        return Properties.get("com.fenreren.microbsp.microui.io.display.pumpSize", 0);
    }
}
