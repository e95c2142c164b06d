package com.pelreRix.selroTra;

import runtime.core.Callback;

public abstract class AbstractRectDrawer extends Callback
{
    /**
     * Implemented by DrawAdapter, which forwards to OffscreenDisplay.drawRect.
     */
    public abstract void drawRect(OffscreenDisplay display, Surface target, int x, int y, int w, int h, boolean clip, int color);
}
