/*
 * Meets the Display contract with no behavior: every query returns 0 or false, and both void
 * methods return at once, so callers see no colors, no bits per pixel and no double buffering.
 */
package pelreRix.pelreRix;

import ej.duik.Display;
import ej.duik.Offscreen;

/**
 * Display whose methods only return default values.
 */
public class StubDisplay extends Display
{
    public int getMaskForIndex(int index)
    {
        return 0;
    }

    public int getDefaultDepth()
    {
        return 0;
    }

    public boolean isTransparent()
    {
        return false;
    }

    @Override
    public int getNbBitsPerPixel()
    {
        return 0;
    }

    @Override
    public int getNumberOfColors()
    {
        return 0;
    }

    @Override
    public boolean isColor()
    {
        return false;
    }

    @Override
    public boolean isDoubleBuffered()
    {
        return false;
    }

    public void loadImmutableImage(Offscreen offscreen, int width, int height, byte[] data)
    {
    }

    @Override
    public int displayColorToMicroUIColor(int color)
    {
        return 0;
    }

    /**
     * Like displayColorToMicroUIColor, this maps every color to 0, so distinct colors cannot be
     * told apart after conversion.
     */
    @Override
    public int microUIColorToDisplayColor(int color)
    {
        return 0;
    }

    public void configureDisplayUserExtensions()
    {
    }

}
