package com.pelreRix.selroTra;

import com.pelreRix.selroTra.bosStackE.ScanlinePolygonFill;
import selroTra.selroTra.DataSource;

/**
 * Utility class for painting operation with fill.
 */
public class DrawHelper implements DisplayConstants
{
    public byte flags;

    /**
     * Fill a polygon into the offscreen buffer.
     * 
     * @param d - the offscreen buffer.
     * @param count - the number of points to draw.
     * @param points - the points themselves.
     * @param index - the index of the first point.
     * @param handleTransform - <code>true</code> if a transformation must be handled.
     */
    public static void fillPolygon(OffscreenDisplay d, int count, DataSource points, int index, boolean handleTransform)
    {
        // No check on count, index or points is made here. All the work is done in
        // ScanlinePolygonFill.
        ScanlinePolygonFill.fillPolygon(d, count, points, index, handleTransform);
    }
}
