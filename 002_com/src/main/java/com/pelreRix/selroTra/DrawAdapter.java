package com.pelreRix.selroTra;

class DrawAdapter extends AbstractRectDrawer
{
    /**
     * The display this adapter was created for.
     */
    final OffscreenDisplay impl;

    /**
     * Create a draw adapter for the display.
     * @param impl - the display.
     */
    DrawAdapter(OffscreenDisplay impl)
    {
        super();
        this.impl = impl;
    }

    /**
     * @see AbstractRectDrawer
     */
    @Override
    public void drawRect(OffscreenDisplay d, Surface t, int x, int y, int w, int h, boolean clip, int color)
    {
        // Forwards every argument unchanged and in the same order, so both parameter lists must
        // stay in step.
        OffscreenDisplay.drawPixelPoint(d, t, x, y, w, h, clip, color);
    }
}
