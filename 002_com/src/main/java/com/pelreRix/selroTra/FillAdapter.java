package com.pelreRix.selroTra;

class FillAdapter extends AbstractFillDrawer
{
    /**
     * The display this adapter was created for.
     */
    final OffscreenDisplay impl;

    /**
     * Create a fill adapter for the display.
     * @param impl - the display.
     */
    FillAdapter(OffscreenDisplay impl)
    {
        super();
        this.impl = impl;
    }

    /**
     * @see AbstractFillDrawer
     */
    @Override
    public void fill(OffscreenDisplay d, Surface t, int x, int y, int w, int h, int color, boolean isClipped, boolean isCircle,
            boolean isSpot, int dynamicEllipse, boolean outline, int stroke)
    {
        // Forwards every argument unchanged and in the same order, so the parameter lists of both
        // methods must stay in step.
        OffscreenDisplay.drawArcSegment(d, t, x, y, w, h, color, isClipped, isCircle, isSpot, dynamicEllipse, outline, stroke);
    }

}
