package com.pelreRix.selroTra;

import selroTra.selroTra.BaseObject;

public abstract class AbstractRectDrawer extends BaseObject
{
    /**
     * Implemented by DrawAdapter, which forwards to OffscreenDisplay.drawPixelPoint.
     */
    public abstract void drawRect(OffscreenDisplay display, Surface target, int x, int y, int w, int h, boolean clip, int color);
}
