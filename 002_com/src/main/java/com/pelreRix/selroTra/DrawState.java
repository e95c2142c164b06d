package com.pelreRix.selroTra;

/**
 * Drawing state holding a translation and a dirty rectangle.
 */
public class DrawState implements FlagConstants
{
    public byte mode;
    // Default index value.
    public static final int DEFAULT_INDEX = -1;

    // Current x translation
    public int x;
    // Current y translation
    public int y;
    // Coordinate of the top left corner of the dirty rectangle.
    public short left;
    public short top;
    // Coordinate of the bottom right corner of the dirty rectangle.
    public short right;
    public short bottom;
    public boolean dirty;

    /**
     * Set the current translation.<br>
     * After calling this method, the dirty rectangle is reset.
     * @param x - the x translation value
     * @param y - the y translation value
     */
    public void setTranslation(int x, int y)
    {
        // The dirty rectangle is reset to all zeros, but the dirty flag keeps its previous value.
        this.x = x;
        this.y = y;
        this.bottom = (short) 0;
        this.right = (short) 0;
        this.top = (short) 0;
        this.left = (short) 0;
    }

    /**
     * Registers a flying image: the image slot (left) and the buffer keeping what it covers (top),
     * at position 0, 0, not dirty.
     */
    public void init(int image, int buffer)
    {
        reset();
        this.left = (short) image;
        this.top = (short) buffer;
    }

    public void reset()
    {
        setTranslation(0, 0);
        this.dirty = false;
    }

    /**
     * Does nothing.
     */
    public void flush()
    {
        
    }

    /**
     * Update the current clip value.
     * @return always true
     */
    public boolean updateClip()
    {
        // Reports success on every call, so a caller never skips drawing because of this result.
        return true;
    }
    
    /**
     * Does nothing.
     */
    public void commit()
    {
        
    }    
}
