package com.pelreRix.selroTra;

import com.fenreren.graphics.GraphicsContext;

/**
 * Drawing surface with a size, a clip and attribute flags.
 */
public class Surface implements DisplayConstants, FlagConstants, GraphicsContext
{
    public byte state;

    // Internal flags

    /**
     * Undefined value.
     */
    public static final int UNDEFINED = -1;

    /**
     * RGB flag.
     */
    public static final int FLAG_RGB = 1;

    /**
     * Alpha flag.
     */
    public static final int FLAG_ALPHA = 2;

    /**
     * Immutable flag
     */
    public static final int FLAG_IMMUTABLE = 4;

    /**
     * Background flag
     */
    public static final int FLAG_BACKGROUND = 8;

    /**
     * Disposed flag
     */
    public static final int FLAG_DISPOSED = 16;

    /**
     * Clipped flag
     */
    public static final int FLAG_CLIPPED = 32;

    // Number of reserved colors
    protected static final int RESERVED_COLORS = 5 + 1;

    // Context

    /**
     * Offscreen id
     */
    public int offscreenId;

    public int color;

    public int backgroundColor;

    // Image element

    /**
     * The Width.
     */
    public char width;

    /**
     * The Height.
     */
    public char height;

    /**
     * Clip rectangle
     */
    public short clipLeft;
    public short clipTop;
    public short clipRight;
    public short clipBottom;
    public short lastLine;
    public short lastIndex;
    public byte attributes;

    /**
     * Does nothing.
     */
    public void update()
    {

    }

    /**
     * Returns the offscreen id.
     * 
     * @return the offscreen id.
     */
    @Override
    public int getOffscreenId()
    {
        return offscreenId;
    }

    public boolean isClipped()
    {
        // Set only if FLAG_CLIPPED is in attributes. init and copyTo always clear it.
        return ColorUtils.hasFlag(this.attributes, FLAG_CLIPPED);
    }

    protected boolean initResizable(int init, int tw, int th)
    {
        // This is the only initializer that sets FLAG_RGB, which resize requires.
        return init(init, tw, th, true, false, false);
    }

    /**
     * Initializes the surface without the RGB flag.
     * 
     * @param init - the offscreen id.
     * @param tw - the target buffer width.
     * @param th - the target buffer height.
     * @return - always <code>true</code>.
     */
    protected boolean initImage(int init, int tw, int th)
    {
        return init(init, tw, th, false, false, false);
    }

    /**
     * Initializes the surface without the RGB flag.
     * 
     * @param init - the offscreen id.
     * @param tw - the target buffer width.
     * @param th - the target buffer height.
     * @return - always <code>true</code>.
     */
    protected boolean initDisplay(int init, int tw, int th)
    {
        return init(init, tw, th, false, false, false);
    }

    /**
     * Main initialisation method: sets the size and flags, resets the clip
     * to the whole surface.
     */
    protected boolean init(int init, int tw, int th, boolean isRGB, boolean hasAlpha, boolean immutable)
    {
        // Save input parameters
        this.offscreenId = init;
        // Sizes are kept as 16-bit chars, so a negative size or one above 65535 wraps.
        this.width = (char) tw;
        this.height = (char) th;
        // The byte starts at zero, so any flag not listed, such as FLAG_DISPOSED, ends up cleared.
        // BACKGROUND and CLIPPED are always cleared.
        byte attributes = (byte) 0;
        attributes = ColorUtils.updateFlag(attributes, FLAG_RGB, isRGB);
        attributes = ColorUtils.updateFlag(attributes, FLAG_ALPHA, hasAlpha);
        attributes = ColorUtils.updateFlag(attributes, FLAG_IMMUTABLE, immutable);
        attributes = ColorUtils.updateFlag(attributes, FLAG_BACKGROUND, false);
        attributes = ColorUtils.updateFlag(attributes, FLAG_CLIPPED, false);
        this.attributes = attributes;

        // No clip
        this.clipLeft = 0;
        this.clipTop = 0;
        // Clip bounds are inclusive: a 240x320 surface gets 0..239 by 0..319. A zero width gives
        // clipRight -1, an empty clip.
        this.clipRight = (short) (tw - 1);
        this.clipBottom = (short) (th - 1);

        // Only init resets color; resize keeps it.
        this.color = 0;

        // Reset temp operation variables
        resetClip();

        return true;
    }

    /**
     * Changes the size of the surface.
     * 
     * @param tw - the target buffer width.
     * @param th - the target buffer height.
     * @return - <code>true</code> if success, <code>false</code> in case of
     * failure.
     */
    protected boolean resize(int tw, int th)
    {
        // only surfaces with the RGB flag may be resized
        if (!ColorUtils.hasFlag(attributes, (Surface.FLAG_RGB)))
        {
            return false; // <-- EARLY OUT
        }
        // Save buffer dimension
        this.width = (char) tw;
        this.height = (char) th;

        // No clip
        this.clipLeft = 0;
        // Unlike init, resize leaves attributes and color unchanged and resets the clip to the
        // whole new size.
        this.clipTop = 0;
        this.clipRight = (short) (tw - 1);
        this.clipBottom = (short) (th - 1);

        // Reset temp operation variables
        resetClip();

        return true;
    }

    /**
     * Resets the last line and last index.
     */
    public void resetClip()
    {
        // Both start outside the valid range: lastLine at height, one past the last row, and
        // lastIndex at -1. This reads height, so init and resize call it after storing the new
        // size.
        this.lastLine = (short) this.height;
        this.lastIndex = -1;
    }

    /**
     * Does nothing.
     */
    public void release()
    {
    }

    /**
     * Initializes the target with the offscreen id, size and RGB flag of this
     * surface.
     * 
     * @param target - the surface to initialize.
     * @param isMutable - whether the target is mutable.
     */
    public void copyTo(Surface target, boolean isMutable)
    {
        // The target always gets FLAG_ALPHA and becomes immutable when isMutable is false. Its
        // clip is reset to its full size, not copied from this surface.
        target.init(this.offscreenId, this.width, this.height, ColorUtils.hasFlag(this.attributes, Surface.FLAG_RGB), true, !isMutable);
    }
    
    /**
     * Always valid.
     */
    public boolean isValid()
    {
        return true;
    }
}
