package com.pelreRix.selroTra.bosStackG;

import selroTra.selroTra.Context;
import selroTra.selroTra.IntMath;

import com.pelreRix.selroTra.Bitmap;
import com.pelreRix.selroTra.PixelConstants;
import com.pelreRix.selroTra.Sprite;

/**
 * A fillPolygon utility working on statically allocated edge buffers.
 */
public class PolygonRenderer implements PixelConstants
{
    /**
     * Debug switch
     */
    private static final boolean DEBUG_ENABLED = false;

    /**
     * maximal polygon coordinate
     */
    public static final int MAX_COORD = 100000;

    /** half of MAX_COORD */
    private static final int HALF_RANGE = MAX_COORD/2;

    /* edges of the polygon
     */
    private static Edge[] edgeBuckets = null;

    /* start Y of each edge, parallel to edgeBuckets
     */
    private static int[] edgeYs = null;

    /* active edges and their current X
     */
    private static Edge[] activeBuckets = null;
    /**
     * Holds the current X of each active edge, despite its name.
     */
    private static int[] activeYs = null;


    /*
     * Implementation note:
     *
     * The edges are first collected from the point list and sorted on their
     * Y. Then, row after row, the active edges are updated, the new edges are
     * added, the active edges are sorted on their X and the spans between
     * each pair of active edges are drawn.
     */

    /**
     * Renders a polygon, allocate buffer for rendering if necessary
     *
     * @param target target image
     * @param sprite sprite
     * @param pointList int list of Xs and Ys
     * @param wordCount number of int words in the point list
     * @param gouraud passed to the span drawing
     */
    public static void renderPolygon (Bitmap target, Sprite sprite, Context pointList, int wordCount, boolean gouraud)
    {
        // allocate the buffers at first run, they are never freed
        ensureBuffers(target);


        // An odd trailing word is ignored.
        int polyNbPoint = (wordCount>>1);

        /* do not render empty or point lists
         */
        if (polyNbPoint == 0)
        {
            return;
        }

        // Local copies of the static tables, which ensureBuffers has just made non-null.
        Edge[] edgeBuckets = PolygonRenderer.edgeBuckets;
        int[] edgeYs    = PolygonRenderer.edgeYs;

        int edgeIndex = -1;
        int vecIndex = pointList.getAddress();

        /* Get the min and max Y coord
         */
        int minY, maxY;
        maxY = minY = pointList.getInt( vecIndex + 4 );

        // fill new edge buffer from points array
        int pointCount  = polyNbPoint<<1;

        // points are read from the last one, each one joined to the following one
        for( int i = polyNbPoint; --i>=0; )
        {
            // The first pass pairs the last point with point 0, closing the outline; pointCount
            // then steps back one point per pass.
            int nextPT  = (pointCount == (polyNbPoint<<1)) ? 0 : pointCount;

            int pointAddr = pointList.getAddress() + (pointCount<<2);
            int Y       = pointList.getInt(pointAddr - 4 );
            int X       = pointList.getInt(pointAddr - 8 );

            int nextAddr = pointList.getAddress() + (nextPT<<2);
            int nextX   = pointList.getInt(nextAddr);
            int nextY   = pointList.getInt(nextAddr + 4);

            pointCount -= 2;

            // Find minimal Y among all polygon's points
            if( minY > Y )
            {
                minY = Y;
            }
            // Find max Y among all polygon's points
            if ( maxY < Y )
            {
                maxY = Y;
            }

            // Swap point A and B:  we must always have Y(A) >= Y(B)
            if ( nextY > Y )
            {
                int swapX = X;
                int swapY = Y;
                X = nextX;
                Y = nextY;
                nextX = swapX;
                nextY = swapY;
            }

            if ( Y - nextY == 0 )
            {
                // horizontal line: no edge
                continue;
            }

            // add edge to the polygon
            edgeIndex++;

            // initialize the next edge buffer
            edgeBuckets[edgeIndex].init(X, Y, nextX, nextY);

            // we add the Y coordinates in a mirror buffer
            edgeYs[edgeIndex] = Y;
        }

        /* sort edges on Y
         */
        sortEdges(edgeYs, 0, edgeIndex, edgeBuckets);

        // Sorted ascending, so the next edge to activate is always at edgeIndex, the largest
        // remaining start Y.
        Edge[] activeBuckets   = PolygonRenderer.activeBuckets;
        int[] activeYs      = PolygonRenderer.activeYs;

        // -1 means no active edge. Rows go from maxY down to minY, matching edges stored from
        // their larger Y to their smaller.
        int activeEdgeNb = -1;

        // for all Y
        for (int Y, iy = maxY - minY + 1; --iy>=0;)
        {
            // current Y
            Y = iy + minY;
            int nextX, nextY;

            // for all active edge
            for (int i = activeEdgeNb + 1; --i >= 0;)
            {
                // we get the current lineBuffer
                Edge lineBuf = activeBuckets[i];
                // decrement the remaining rows
                nextY = --lineBuf.rows;
                // The row count is decremented before step, and the edge is dropped once it goes
                // below 0.
                lineBuf.step();

                // is the edge still alive?
                if( nextY >= 0 )
                {
                    // get current X
                    nextX = activeYs[i] = lineBuf.currentX;
                    if(nextY == 0)
                    {
                        // last row of the edge: test the edges starting on this Y
                        final int limitPlus = nextX + HALF_RANGE;
                        final int limitMinus = nextX - HALF_RANGE;

                        int testTabIndex;
                        for (testTabIndex = edgeIndex; testTabIndex>=0 && edgeYs[testTabIndex] == Y;--testTabIndex)
                        {
                            Edge testEdge = edgeBuckets[testTabIndex];
                            int testX = testEdge.currentX;
                            if(testX >= limitMinus || testX <= limitPlus)
                            {
                                // another edge continues here: this one ends now
                                nextY--;
                                break;
                            }
                        }
                    }

                }
                // Are we dead ?
                if (nextY < 0)
                {
                    // Yes, we suppress this line in the active line list
                    if (i == activeEdgeNb)
                    {
                        // special case for last element
                        activeBuckets[i] = null;
                    }
                    else
                    {
                        // Entries after i move down one slot. Iteration runs downward, so the
                        // moved entries were already updated this row. The stale copy left at
                        // activeEdgeNb is overwritten by the next activation.
                        System.arraycopy(activeBuckets,i+1,activeBuckets,i,activeEdgeNb-i);
                        System.arraycopy(activeYs,i+1,activeYs,i,activeEdgeNb-i);
                    }
                    // original line buffer will be reused after (not a memory leak !)
                    activeEdgeNb--;
                }
            }

            // add new edges to active edges
            while (edgeIndex >= 0 && edgeYs[edgeIndex] == Y)
            {
                // must add the new line in the active list
                Edge lineBuf = edgeBuckets[edgeIndex];
                // add this edge in the list
                activeBuckets[++activeEdgeNb] = lineBuf;
                // store its current X
                activeYs[activeEdgeNb] = lineBuf.currentX;
                // Only the reference is copied, so the active table and edgeBuckets share Edge
                // objects. The Edges first placed in activeBuckets are overwritten here.
                edgeIndex--;
            }

            if (activeEdgeNb == 0)
            {
                /* a single active edge, nothing to sort
                 */
            }
            else
            {
                /* sort current edges on X (stable bubble sort)
                 */
                sortEdges(activeYs, 0, activeEdgeNb, activeBuckets);
            }


            /* draw the spans between each pair of active edges
             */
            for( int i=activeEdgeNb; --i>=0; i-- )
            {
                // Pairs (activeEdgeNb-1, activeEdgeNb), then two lower, and so on. With 5 active
                // edges (activeEdgeNb 4) the pairs are 3-4 and 1-2, and edge 0 draws nothing.
                Edge lineBuf1 = activeBuckets[i];
                Edge lineBuf2 = activeBuckets[i+1];

                int X1 = lineBuf1.spanStart;
                int X2 = lineBuf2.spanStart;

                // leftmost start and rightmost end of the span
                X1 = (X1>X2)?X2:X1;
                int endX1 = lineBuf1.spanEnd;
                int endX2 = lineBuf2.spanEnd;

                target.drawSpan(sprite, X1, (endX1>endX2)?endX1:endX2, Y, 0, gouraud, false);
            }
        }
    }

    /**
     * allocate data buffers statically
     */
    private static void ensureBuffers(Bitmap target)
    {
        // Allocates once: the capacity is fixed at the first call, and later values of
        // getMaxFillPolygonEdges or another target are not picked up.
        if( edgeBuckets == null)
        {
            // At least 4 slots. A polygon with more sloped edges than slots makes
            // edgeBuckets[edgeIndex] throw ArrayIndexOutOfBoundsException.
            int polyNbPoint = IntMath.max(4, target.display.getMaxFillPolygonEdges());

            edgeBuckets = new Edge[polyNbPoint];
            edgeYs      = new int[polyNbPoint];
            activeBuckets  = new Edge[polyNbPoint];
            activeYs    = new int[polyNbPoint];

            for (int i = polyNbPoint; --i >= 0;)
            {
                edgeBuckets[i]       = new Edge();
                activeBuckets[i]  = new Edge();
            }
        }
    }

    /** shortxSort
     *  Short odd-even sort
     *   @param  Unordered : Array to sort
     *   @param  minValue : min index from where to sort
     *   @param  maxValue : value max index to where to sort
     *   @param  dependentBuf : An other array to switch the dependent position with Unordered array
     */
    private static void sortEdges(int[] Unordered, int minValue, int maxValue, Edge[] dependentBuf)
    {

        // Ascending bubble sort; the strict > keeps equal keys in order. Each swap in Unordered is
        // mirrored in dependentBuf so an Edge stays next to its key. [3,1,2] becomes [1,2,3] after
        // two swaps.
        for (int j = maxValue+1; --j > minValue;)
        {
            for (int i = minValue-1; ++i < j;)
            {
                if(Unordered[i]>Unordered[i+1])
                {
                    //Switch the min with the value
                    int toto = Unordered[i];
                    Unordered[i] = Unordered[i+1];
                    Unordered[i+1] = toto;

                    Edge toto2 = dependentBuf[i];
                    dependentBuf[i] = dependentBuf[i+1];
                    dependentBuf[i+1] = toto2;
                }
            }
        }
    }
}
