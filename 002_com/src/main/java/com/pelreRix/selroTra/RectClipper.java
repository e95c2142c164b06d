package com.pelreRix.selroTra;

import com.fenreren.graphics.GraphicsContext;
import selroTra.selroTra.DataSource;
import selroTra.selroTra.Struct;

/**
 * Record holding a rectangle clipped against the clip of a surface.
 */
public class RectClipper extends Struct
{
    //
    // Data format
    //

    /**
     * source x offset
     */
    public static final int SOURCE_X = 0;

    /**
     * source y offset
     */
    public static final int SOURCE_Y = 2;

    /**
     * width offset
     */
    public static final int WIDTH = 4;

    /**
     * height offset
     */
    public static final int HEIGHT = 6;

    /**
     * destination x offset
     */
    public static final int DESTINATION_X = 8;

    /**
     * destination y offset
     */
    public static final int DESTINATION_Y = 10;

    /**
     * record size
     */
    public static final int SIZE = 12;

    /**
     * Create an empty RectClipper
     * 
     * @param size - the size of the new record.
     */
    public RectClipper(char size)
    {
        // Pass SIZE (12) to hold one clipped rectangle: six 2-byte fields.
        super(size);
    }

    /**
     * Create an empty RectClipper
     * 
     * @param size - the size of the new record.
     */
    public RectClipper(int size)
    {
        super(size);
    }

    /**
     * Create a RectClipper from data.
     * 
     * @param data - the data buffer.
     * @param offset - the offset of the record.
     */
    public RectClipper(DataSource data, char offset)
    {
        super(data, offset);
    }

    /**
     * Create a RectClipper from data.
     * 
     * @param data - the data buffer.
     * @param offset - the offset of the record.
     */
    public RectClipper(DataSource data, int offset)
    {
        super(data, offset);
    }

    /**
     * Clip a rectangle against the clip of the surface and store the result
     * in the record.
     * @param clipper the record to fill.
     * @param display the display to notify of the touched rows.
     * @param surface the surface whose clip is used.
     * @param sourceX source x.
     * @param sourceY source y.
     * @param width rectangle width.
     * @param height rectangle height.
     * @param x destination x.
     * @param y destination y.
     * 
     * @return true if visible, false if not.
     */
    public static boolean clip(RectClipper clipper, OffscreenDisplay display, 
            Surface surface, int sourceX, int sourceY, int width, int height, int x, int y)
    {
        short cl;
        short ct;
        short cr;
        short cb;

        // Query active clipping
        cl = surface.clipLeft;
        ct = surface.clipTop;
        cr = surface.clipRight;
        cb = surface.clipBottom;

        // Left and top clipping shift the source by the same amount, so the visible part keeps its
        // source pixels. For example, x=-3, cl=0, width=10, sourceX=5 gives x=0, width=7,
        // sourceX=8.
        if (x < cl)
        {
            width = width - (cl - x);
            sourceX = sourceX + (cl - x);
            x = cl;
        }

        if (y < ct)
        {
            height = height - (ct - y);
            sourceY = sourceY + (ct - y);
            y = ct;
        }

        // The clip right and bottom are inclusive, hence the +1. For example, cr=99, x=95,
        // width=10 gives width 5, columns 95..99.
        if ((x + width) > cr)
        {
            width = 1 + cr - x;
        }

        if ((y + height) > cb)
        {
            height = 1 + cb - y;
        }

        // The size drops to zero or below when the rectangle lies wholly outside the clip or was
        // empty. In that case no rows are marked and the record is left as it was.
        if ((width <= 0) || (height <= 0))
        {
            return false; // <-- EARLY OUT: rectangle clipped
        }

        // Only the visible rows are marked, and the last row y+height-1 is included.
        display.expandDirty((GraphicsContext) surface, y, y + height - 1);

        // Each value is narrowed to a 16-bit char, so values outside 0..65535 wrap.
        clipper.setChar(SOURCE_X, (char) sourceX);
        clipper.setChar(SOURCE_Y, (char) sourceY);
        clipper.setChar(WIDTH, (char) width);
        clipper.setChar(HEIGHT, (char) height);
        clipper.setChar(DESTINATION_X, (char) x);
        clipper.setChar(DESTINATION_Y, (char) y);

        return true;
    }
}
