package com.pelreRix.selroTra;

import selroTra.selroTra.BaseObject;

public abstract class AbstractFillDrawer extends BaseObject
{
    /**
     * Implemented by FillAdapter, which forwards every argument to OffscreenDisplay.drawArcSegment.
     */
    public abstract void fill(OffscreenDisplay display, Surface t, int x, int y, int w, int h, int color, boolean isClipped, boolean isCircle,
            boolean isSpot, int dynamicEllipse, boolean outline, int stroke);
}
