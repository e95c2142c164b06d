package com.pelreRix.selroTra.bosStackE;

import com.pelreRix.selroTra.MathUtil;
import selroTra.selroTra.Memory;
import selroTra.selroTra.DataSource;

import com.pelreRix.selroTra.OffscreenDisplay;

public class PolygonFiller {

    // The scale used for the fractional intersection computation.
    public static final int FIXED_SCALE = 100000;

    /**
     * Half a pixel in FIXED_SCALE units.
      */
    private static final int HALF_FIXED_SCALE = FIXED_SCALE>>1;

    // base address of an allocated buffer
    private static int bufferBase = 0;

    /**
     * Fill a polygon described by a sequence of point coordinates.
     * The points are interpreted in XY form.
     * 
     * The algorithm is as follows:
     *<pre>
     * - sort the polygon edges according to their top Y position
     * - loop over all scan lines
     *   - for each edge in the active table:
     *     - decrement the height (number of scan lines still left)
     *     - step the edge and update its intersection position
     *     - remove it once there are no more scan lines left.
     *   - add the edges starting on the current scan line to the active edge table.
     *   - sort the edges in the active table according to their current X position
     *   - draw horizontal lines between pairs of edges in the active table
     * </pre>
     *
     * 
     * @param offscreen
     * @param pixs
     * @param ds
     * @param nbPoints
     * @param xform
     */
    public static void fillPolygon(OffscreenDisplay offscreen, int pixs, DataSource ds, int nbPoints, boolean xform) {
        int buf = ensureBuffers(offscreen);

        if (buf == 0)
            return;

        // the buffer header holding the edge tables
        final EdgeBuffer eb = new EdgeBuffer(buf);

        nbPoints >>= 1;
        // no Polygon, else this would crash in the next statement.
        if (nbPoints == 0)
            return;

        final int valuesBuffer = eb.getInt(EdgeBuffer.VALUES_PTR);
        final int scanBuf = eb.getInt(EdgeBuffer.SCAN_PTR);

        int minY = ds.readInt(ds.getAddress() + 4);   // getY(0);
        int maxY = minY;

        int ecount = -1;
        for (int jj = nbPoints << 1, remaining = nbPoints; --remaining >= 0; ) {
            int i2 = jj;
            if (i2 == nbPoints << 1) {
                i2 = 0;
            }

            int x1 = ds.readInt(ds.getAddress() + (jj << 2) - 8);     // X(i);
            int y1 = ds.readInt(ds.getAddress() + (jj << 2) - 4);     // getY(i);
            int x2 = ds.readInt(ds.getAddress() + (i2 << 2));  //X(i2);
            int y2 = ds.readInt(ds.getAddress() + (i2 << 2) + 4);    // getY(i2);
            jj -= 2;

            // we need y dim size for the vertex buffer
            if (minY > y1) {
                minY = y1;
            }
            if (maxY < y1) {
                maxY = y1;
            }

            // draw from the top point
            if (y2 > y1) {
                // swap 1 and 2
                int x12  = x1;
                int y12  = y1;
                x1  = x2;
                y1  = y2;
                x2  = x12;
                y2  = y12;
            }
            final int dy = y1 - y2;

            // precompute the whole edge for lower levels
            if (dy != 0) {

                // allocate an edge
                ecount++;
                int edgePoint = Memory.getInstance().readInt(valuesBuffer + (ecount << 2));
                MemoryCursor ri = new MemoryCursor(edgePoint);
                BresenhamLine.setupLine(ri, x1, y1, x2, y2);
                Memory.getInstance().writeInt(scanBuf + (ecount << 2), y1);  // edges sorted on top y
            }
        }

        // - Sort the edges according to Y0 position using the simplest possible algo
        //

        sortParallel(scanBuf, 0, ecount, valuesBuffer);

        final int actBuffer = eb.getInt(EdgeBuffer.ACTIVE_PTR);
        final int actBufferY = eb.getInt(EdgeBuffer.INDEX_PTR);

        int actCount = -1;

        maxY = (maxY - minY + 1);
        // loop through the scan lines
        while (--maxY >= 0) {
            final int ytTile = maxY + minY;

            // update and filter the active edge list
            // remove vertices no longer active
            for (int a = actCount + 1; --a >= 0; ) {
                // check that the edge is still open and active with this Y
                int entry = Memory.getInstance().readInt(actBuffer + (a << 2));
                MemoryCursor ri = new MemoryCursor(entry);
                int i = ri.decrementRemaining(); // REMAINING
                // update the scan converter
                BresenhamLine.stepLine(ri);

                // and remove the edge if needed
                if (i >= 0) {
                    // update the sort key
                    int xk = ri.getInt(MemoryCursor.X_FIXED);
                    Memory.getInstance().writeInt(actBufferY + (a << 2), xk);
                    // an edge ending on this scan line is dropped when an edge starts here
                    if (i == 0) {
                        int ly = xk + HALF_FIXED_SCALE;
                        int ry = xk - HALF_FIXED_SCALE;
                        check_miss:
                        for (int vx = ecount; vx >= 0 && Memory.getInstance().readInt(scanBuf + (vx << 2)) == ytTile; vx--) {
                            entry = Memory.getInstance().readInt(valuesBuffer + (vx << 2));
                            ri = new MemoryCursor(entry);
                            xk = ri.getInt(MemoryCursor.X_FIXED);
                            if (xk >= ry || xk <= ly) {
                                i--;
                                break check_miss; // found
                            }
                        }
                    }
                }

                // this edge must be removed
                if (i < 0) {
                    if (a == actCount) {
                        Memory.getInstance().writeInt(actBuffer + (a << 2), 0);
                    } else {
                        Memory.getInstance().copy(actBuffer + ((a + 1) << 2), actBuffer + (a << 2), (actCount - a) << 2);
                        Memory.getInstance().copy(actBufferY + ((a + 1) << 2), actBufferY + (a << 2), (actCount - a) << 2);
                    }
                    actCount--;
                }
            }
            // queue the newer edges at the head of the active list
            // as they become active
            while (ecount >= 0 && Memory.getInstance().readInt(scanBuf + (ecount << 2)) == ytTile) {
                int entry = Memory.getInstance().readInt(valuesBuffer + (ecount << 2));
                MemoryCursor ri = new MemoryCursor(entry);
                // onTo the next frame
                ecount--;

                actCount++;
                Memory.getInstance().writeInt(actBuffer + (actCount << 2), entry);
                Memory.getInstance().writeInt(actBufferY + (actCount << 2), ri.getInt(MemoryCursor.X_FIXED));
            }

            // sort the active edge queue by the intersection x value
            sortParallel(actBufferY, 0, actCount, actBuffer);

            // draw lines between pairs of edges
            for (int j = actCount; --j >= 0; j--) {
                int entry0 = Memory.getInstance().readInt(actBuffer + (j << 2));
                int entry1 = Memory.getInstance().readInt(actBuffer + ((j + 1) << 2));
                final MemoryCursor ri0 = new MemoryCursor(entry0);
                final MemoryCursor ri1 = new MemoryCursor(entry1);
                int xStart0 = ri0.getInt(MemoryCursor.X_START);
                int xStart1 = ri1.getInt(MemoryCursor.X_START);

                if (xStart0 > xStart1) {
                    xStart0 = xStart1;
                }

                int xEnd = ri0.getInt(MemoryCursor.X_END);
                int xEnd1 = ri1.getInt(MemoryCursor.X_END);
                if (xEnd < xEnd1) {
                    xEnd = xEnd1;
                }
                offscreen.drawSpan (pixs, 
                		xStart0,
                		xEnd,
                		ytTile, 0, xform, false);
            }
        }
    }


    /**
     * Allocate the memory buffers once: two pools of edge records,
     * the tables of edge pointers and sort keys, and the header
     * describing them.
     *
     * @param rop
     * @return base of the allocated buffer header.
     */
    static public int ensureBuffers(OffscreenDisplay rop) {
        if (0 == bufferBase) {

            int maxEdges = MathUtil.max(4,  rop.display.getMaxFillPolygonEdges() );
            // edge records are 40 bytes, table entries 4 bytes, the header 20 bytes
            int base = selroTra.selroTra.selroTra.DataTools.wrap(new byte[0 + 40 * maxEdges + 40 * maxEdges + maxEdges * 4
                    + maxEdges * 4 + maxEdges * 4 + maxEdges * 4 + 20]).getAddress();

            final int edgePool = base;
            final int activePool = base + 40 * maxEdges;
            int values = activePool + 40 * maxEdges;
            final int valuesBase = values;
            int actCnt = values + maxEdges * 4;
            final int actCntSize = actCnt;
            final int vertexBuffer = actCnt + maxEdges * 4;
            final int indexBuffer = vertexBuffer + maxEdges * 4;
            final int totalSize = indexBuffer + maxEdges * 4;

            EdgeBuffer b = new EdgeBuffer(totalSize);
            b.setInt(EdgeBuffer.VALUES_PTR, valuesBase);
            b.setInt(EdgeBuffer.ACTIVE_PTR, actCntSize);
            b.setInt(EdgeBuffer.INDEX_PTR, indexBuffer);
            b.setInt(EdgeBuffer.SCAN_PTR, vertexBuffer);
            b.setInt(EdgeBuffer.COUNT, maxEdges);
            int i = edgePool + 40 * maxEdges;
            while (--i >= edgePool) {
                Memory.getInstance().writeByte(i, (byte) 0);
            }
            i = activePool + 40 * maxEdges;
            while (--i >= activePool) {
                Memory.getInstance().writeByte(i, (byte) 0);
            }
            i = vertexBuffer + 4 * maxEdges;
            while (--i >= vertexBuffer) {
                Memory.getInstance().writeByte(i, (byte) 0);
            }
            i = indexBuffer + 4 * maxEdges;
            while (--i >= indexBuffer) {
                Memory.getInstance().writeByte(i, (byte) 0);
            }

            // generate the respective pointers
            int edge = edgePool;
            int activeEdge = activePool;
            for (int jj = maxEdges; --jj >= 0; ) {
                Memory.getInstance().writeInt(values, edge);
                Memory.getInstance().writeInt(actCnt, activeEdge);
                edge += 40;
                activeEdge += 40;
                values += 4;
                actCnt += 4;
            }

            // the memory block can never be deallocated
            bufferBase = totalSize;
        }
        
        return bufferBase;
    }

    /**
     * - Sort the edges according to their keys using the simplest possible algo.
     */
    private static void sortParallel(int keysBuffer, final int lo, final int hi, final int valuesBase) {

        for (int jj = hi + 1; --jj > lo; ) {
            for (int j0 = lo - 1; ++j0 < jj; ) { // less does a key comparison
                final int j1 = keysBuffer + (j0 << 2);
                final int j2 = keysBuffer + ((j0 + 1) << 2);
                if (Memory.getInstance().readInt(j1) > Memory.getInstance().readInt(j2)) {
                    final int k = Memory.getInstance().readInt(j1);
                    Memory.getInstance().writeInt(j1, Memory.getInstance().readInt(j2));
                    Memory.getInstance().writeInt(j2, k);
                    final int vb = valuesBase + (j0 << 2);
                    final int vb1 = valuesBase + ((j0 + 1) << 2);
                    final int vl = Memory.getInstance().readInt(vb);
                    Memory.getInstance().writeInt(vb, Memory.getInstance().readInt(vb1));
                    Memory.getInstance().writeInt(vb1, vl);
                }
            }
        }
    }
}
