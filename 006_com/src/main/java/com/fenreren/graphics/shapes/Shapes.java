package com.fenreren.graphics.shapes;

import selroTra.selroTra.MathUtil;
import com.pelreRix.selroTra.CanvasBuffer;
import com.pelreRix.selroTra.IntMath;
import com.pelreRix.selroTra.OffscreenDisplay;
import com.fenreren.bosStackC.Element;

 /**
 * Utility class for drawing basic shapes on an offscreen display canvas.
 */
public class Shapes {
    /**
     * Draw a straight line between two points on an offscreen canvas.
     *
     * @param display The display where the line will be drawn
     * @param canvas The target canvas ID
     * @param x1 Start X position
     * @param y1 Start Y position
     * @param x2 End X position
     * @param y2 End Y position
     * @param lineStyle Line style (bit 2 set = dotted)
     */
    public static void drawLine(OffscreenDisplay display,int canvas, int x1, int y1, int x2, int y2, int lineStyle) {
        // Both shortcuts pass lineStyle on, so dotting still applies. A single point (x1 == x2 and
        // y1 == y2) takes the horizontal path.
        if (y1 == y2) { // horizontal line
            display.drawHorizontalLine(canvas, x1, x2, y2, lineStyle, true, true);
            return;
        }
        if (x1 == x2) { // vertical line
            display.drawVerticalLine(canvas, x1, y1, y2, lineStyle, true, true);
            return;
        }

        /* Source canvas (b) */
        CanvasBuffer b = display.buffers[canvas];
        /* Scan of source */
        int b_scan = b.scan;

        // If prepareRows returns false for the rows between the two ends, nothing is drawn.
        if (!display.prepareRows(b, IntMath.min(y1, y2), IntMath.max(y1, y2))) {
            return;
        }

        /* Destination canvas scan */
        int p_scan = b.destinationScan;

        /* Loop variables */
        int i;
        int x;
        int y;

        /* Increments for X and Y position */
        int incx;
        int incy;

        /* Absolute X distance */
        int ax;

        /* Absolute Y distance */
        int ay;

        /* Dot pattern: set bits are the drawn phases */
        final int dotPhases = 3;

        /* Error accumulator */
        int q;

        /* Style/dash status */
        boolean style, dash[] = new boolean[4];
        int step;

        {

            /* Fill the style/dash representation */
            style = (lineStyle & 0x002) == (0x0002 & 2);
            // style is true when the value-2 bit of lineStyle is set. dotPhases 3 is binary 0011,
            // so dash reads on, on, off, off: two pixels drawn, two skipped.
            dash[0] = (dotPhases >>> 0 & 0x01) == 0 ? false : true;
            dash[1] = (dotPhases >>> 1 & 0x01) == 0 ? false : true;
            dash[2] = (dotPhases >>> 2 & 0x01) == 0 ? false : true;
            dash[3] = (dotPhases >>> 3 & 0x01) == 0 ? false : true;

            /* Set the x/y increment */
            incx = ((x2 - x1) > 0 ? 1 : -1);
            // Neither difference is zero here, because the axis-aligned cases returned above. Both
            // increments are therefore real directions, and ax and ay are at least 1.
            incy = ((y2 - y1) > 0 ? 1 : -1);

            if ((x2 - x1) < 0) {
                ax = -(x2 - x1);
            } else {
                ax = (x2 - x1);
            }

            if ((y2 - y1) < 0) {
                ay = -(y2 - y1);
            } else {
                ay = (y2 - y1);
            }

            step = 0;
        }

        /* Initial x/y position */
        x = x1;
        y = y1;

        /* Put the initial pixel */
        display.putPixel((Element) b, b_scan, x, y, p_scan, true);

        // The longer axis advances on every pixel. Equal distances take the second branch, where q
        // + ax >= ay always holds, so both coordinates step and the result is a 45 degree
        // diagonal.
        if (ax > ay) /* slope < 1 */
        {
            // q starts at half the major distance, so the minor coordinate steps at the halfway
            // point. Example (0,0) to (4,1): ax 4, ay 1, q 2 gives pixels (0,0) (1,0) (2,1) (3,1)
            // (4,1).
            q = ax >> 1;
            // The loop runs ax times after the initial pixel, so both endpoints are drawn.
            for (i = 1; i <= ax; i++) {
                x = (x + incx);
                q = q + ay;

                if (q >= ax) {
                    q = q - ax;
                    y = (y + incy);
                }

                if (style == true) {
                    // The phase advances before the test. The unconditional first pixel sits at
                    // phase 0, so the run is on, on, off, off from the start.
                    step = (step + 1) % dash.length;

                    if (!dash[step]) {
                        continue;
                    }
                }

                display.putPixel((Element) b, b_scan, x, y, p_scan, true);
            }
        } else /* slope >= 1 */
        {
            q = ay >> 1;
            for (i = 1; i <= ay; i++) {
                y = (y + incy);
                q = (q + ax);

                if (q >= ay) {
                    q = q - ay;
                    x = (x + incx);
                }

                if (style == true) {
                    step = (step + 1) % dash.length;

                    if (!dash[step]) {
                        continue;
                    }
                }

                display.putPixel((Element) b, b_scan, x, y, p_scan, true);
            }
        }
    }


    /**
     * Draws a circle on the given offscreen display canvas.
     *
     * @param display The offscreen display
     * @param canvas The canvas ID
     * @param x0 The center X coordinate
     * @param y0 The center Y coordinate
     * @param radius The radius
     * @param lineStyle Line style (0 = solid, 2 = dot)
     */
    public static void drawCircle(OffscreenDisplay display, int canvas, int x0, int y0, int radius, int lineStyle) {
        /* Source canvas (b) */
        CanvasBuffer buf = display.buffers[canvas];
        /* Scan of source */
        int scan = buf.scan;
        /* Destination canvas scan */
        int p_scan = buf.destinationScan;

        // Rows y0 - 2*radius to y0 + 2*radius are prepared, which covers the circle's span of y0
        // +/- radius.
        if (!display.prepareRows(buf, y0 - (radius << 1), y0 + (radius << 1))) {
            return;
        }

        // The midpoint test is scaled by 4 to stay integer: err = 5 - 4*radius, so radius 1 gives
        // 1 and radius 10 gives -35. A radius of 0 or below skips the loop, and only the closing
        // points are drawn.
        int x = 0;
        int y = radius;
        /* Midpoint decision variable */
        int err = 5 - (radius << 2);

        boolean style = (lineStyle & 0x002) == (0x0002 & 2);

        int dotPhases = 3;

        boolean[] dash = new boolean[4];
        int step = 0;

        /* Style/dash representation */
        dash[0] = (dotPhases >>> 0 & 0x01) == 0 ? false : true;
        dash[1] = (dotPhases >>> 1 & 0x01) == 0 ? false : true;
        dash[2] = (dotPhases >>> 2 & 0x01) == 0 ? false : true;
        dash[3] = (dotPhases >>> 3 & 0x01) == 0 ? false : true;

        /* Draw the eight symmetric points of each octant step */
        while (x < y) {
            // One dash phase covers all eight mirrored points, so the dotting is symmetric. Points
            // with x == 0 are put twice.
            if (!style || dash[step]) {
                display.putPixel((Element) buf, scan, x + x0, y + y0, p_scan, true);
                display.putPixel((Element) buf, scan, y + x0, x + y0, p_scan, true);
                display.putPixel((Element) buf, scan, -x + x0, y + y0, p_scan, true);
                display.putPixel((Element) buf, scan, -y + x0, x + y0, p_scan, true);
                display.putPixel((Element) buf, scan, x + x0, -y + y0, p_scan, true);
                display.putPixel((Element) buf, scan, y + x0, -x + y0, p_scan, true);
                display.putPixel((Element) buf, scan, -x + x0, -y + y0, p_scan, true);
                display.putPixel((Element) buf, scan, -y + x0, -x + y0, p_scan, true);
            }

            if (style) {
                step = (step + 1) % dash.length;
            }

            // A y step subtracts 8*y of the new y and each x step adds 8*x + 4, the 4x forms of 2y
            // and 2x + 1. Radius 1: err goes 1, 1, 13, ending at x 1, y 0.
            if (err > 0) {
                y--;
                err -= y << 3;
            }

            x++;
            err += (x << 3) + 4;
        }

        // The loop stops once x >= y. Where x == y, the eight mirrored points reduce to these
        // four. The phase used is the one left after the last step.
        if (!style || dash[step]) {
            display.putPixel((Element) buf, scan, x0 + x, y0 + y, p_scan, true);
            display.putPixel((Element) buf, scan, x0 - x, y0 + y, p_scan, true);
            display.putPixel((Element) buf, scan, x0 + x, y0 - y, p_scan, true);
            display.putPixel((Element) buf, scan, x0 - x, y0 - y, p_scan, true);
        }
    }


    /**
     * Draws an ellipse on the given offscreen display canvas.
     *
     * @param display The offscreen display
     * @param canvas The canvas ID
     * @param x0 The center X coordinate
     * @param y0 The center Y coordinate
     * @param a Horizontal semi-axis (half-width)
     * @param b Vertical semi-axis (half-height)
     * @param lineStyle Line style (0 = solid, 2 = dot)
     */
    public static void drawEllipse(OffscreenDisplay display, int canvas, int x0, int y0, int a, int b, int lineStyle) {
        /* Source canvas (b) */
        CanvasBuffer buf = display.buffers[canvas];
        /* Scan of source */
        int scan = buf.scan;
        /* Destination canvas scan */
        int p_scan = buf.destinationScan;

        int x1;
        int y1;
        int x2;
        int y2;

        // Offset
        x1 = (x0 - a);
        y1 = (y0 - b);
        x2 = (x0 + a);
        y2 = (y0 + b);

        // The rows of the bounding box, y0 - b to y0 + b, are prepared; a false result skips the
        // drawing.
        if (!display.prepareRows(buf, y1, y2)) {
            return;
        }

        boolean style = (lineStyle & 0x002) == (0x0002 & 2);

        int dotPhases = 3;

        boolean[] dash = new boolean[4];
        int step = 0;

            /* Style/dash representation */
            dash[0] = (dotPhases >>> 0 & 0x01) == 0 ? false : true;
            dash[1] = (dotPhases >>> 1 & 0x01) == 0 ? false : true;
            dash[2] = (dotPhases >>> 2 & 0x01) == 0 ? false : true;
            dash[3] = (dotPhases >>> 3 & 0x01) == 0 ? false : true;


        // x2 - x1 is 2a and y2 - y1 is 2b, the full axes. With abs giving the magnitude, bmj is
        // even, so jEven is 0 and the odd-height terms add nothing.
        int amj = MathUtil.abs(x2 - x1);
        int bmj = MathUtil.abs(y2 - y1);
        int jEven = bmj & 1;

        // The shift binds after the products, so dx is 4*(1 - amj)*bmj^2. These values grow with the
        // cube of the axes: a = b = 500 gives dx near -4e9, so they are held in long.
        long dx = (1L - amj) * bmj * bmj << 2;
        // 4.(1-a).b.b
        long dy = (jEven + 1L) * amj * amj << 2;
        // 4.(1+(b&1)).a.a
        long err = dx + dy + ((long) jEven * amj * amj);
        // initial error

        /** Normalize the horizontal bounds if necessary. */
        if (x1 > x2) /* If start > end swap */ {
            // Only a negative a makes x1 > x2. The ends are swapped so that x1 is the left end.
            x1 = x2;
            x2 += amj;
        }

        /** Adjust vertical minimum and maximum values. */
        if (y1 > y2) /* If start > end swap */ {
            // y1 is reset to the smaller end. y2 is recomputed below, so it needs no swap.
            y1 = y2;
        }

        // (bmj + 1) / 2 is b for even bmj, so y1 and y2 both start on the centre row y0, with x1
        // and x2 at the horizontal extremes. Example a 2, b 1 at the origin: x from -2 to 2, y 0,
        // err 16.
        y1 += (bmj + 1) / 2;
        /* Adjust y-start values */
        y2 = y1 - jEven;
        /* Current y-end values */
        amj *= 8 * amj;
        // amj and bmj become 8*amj^2 and 8*bmj^2, the per-step growth of dy and dx: 128 and 32 for
        // a 2, b 1.
        bmj *= 8 * bmj;

        /** Draw the corner points of the curve. */
        do {
            // Each pass puts one pixel in each quadrant under one shared dash phase. The loop ends
            // when x1 passes x2, and it always runs at least once.
            if (!style || dash[step]) {
                display.putPixel((Element) buf, scan, x2, y1, p_scan, true);
                display.putPixel((Element) buf, scan, x1, y1, p_scan, true);
                display.putPixel((Element) buf, scan, x1, y2, p_scan, true);
                display.putPixel((Element) buf, scan, x2, y2, p_scan, true);
            }

            if (style) {
                step = (step + 1) % dash.length;
            }

            long e2 = 2 * err;

            // Both steps can happen in one pass. The second x test reads err after a possible y
            // step, and each step adds the already grown dy or dx.
            if (e2 <= dy) {
                y1++;
                y2--;
                err += dy += amj;
            }

            if ((e2 >= dx) || (2 * err > dy)) {
                x1++;
                x2--;
                err += dx += bmj;
            }
        } while (x1 <= x2);

        // Flat ellipses can leave the loop before reaching the tips; finish them here.
        while (y1 - y2 < MathUtil.abs(b << 1)) {
            display.putPixel((Element) buf, scan, x1 - 1, y1, p_scan, true);
            display.putPixel((Element) buf, scan, x2 + 1, y1++, p_scan, true);
            display.putPixel((Element) buf, scan, x1 - 1, y2, p_scan, true);
            display.putPixel((Element) buf, scan, x2 + 1, y2--, p_scan, true);
        }
    }


     /**
     * Draws an arc on the given offscreen display canvas.
     *
     * @param display The offscreen display
     * @param canvas The canvas ID
     * @param x0 The center X coordinate
     * @param y0 The center Y coordinate
     * @param a Horizontal semi-axis (half-width)
     * @param b Vertical semi-axis (half-height)
     * @param start ARC start angle (deg). 0deg at right side center, 90deg at top center
     * @param end ARC end angle (deg). 0deg at right side center, 90deg at top center
     * @param lineStyle Line style (0 = solid, 2 = dot)
     */
    public static void drawArc(OffscreenDisplay display , int canvas , int x0, int y0, int a, int b, int start, int end, int lineStyle) {
         /* Source canvas (b) */
        CanvasBuffer buf = display.buffers[canvas];
        /* Scan of source */
        int scan = buf.scan;
        /* Destination canvas scan */
        int p_scan = buf.destinationScan;

        int x1;
        int y1;
        int x2;
        int y2;

        // start and end are not reduced modulo 360. The trig treats 405 as 45, but the degree
        // comparisons below do not.
        double startRad = 3.141592653589793 * start / 180.0;
        double endRad = 3.141592653589793 * end / 180.0;

        int X1 = (int)(a * MathUtil.cos(startRad));
        int X2 = (int)(a * MathUtil.cos(endRad));
        // Y is negated so that angles between 0 and 180 give a point with smaller y than the
        // centre. The cast truncates toward zero, so 90 degrees gives X 0, and a 10 at 45 degrees
        // gives 7.
        int Y1 = (int)(b * (-1) * MathUtil.sin(startRad));
        int Y2 = (int)(b * (-1) * MathUtil.sin(endRad));

        boolean reverse = false; // set when start < end

        // Offset
        x1 = (x0 - a);
        y1 = (y0 - b);
        x2 = (x0 + a);
        y2 = (y0 + b);

        if (!display.prepareRows(buf, y1, y2)) {
            return;
        }

        boolean style = (lineStyle & 0x002) == (0x0002 & 2);

        int dotPhases = 3;

        boolean[] dash = new boolean[4];
        int step = 0;

        /* Style/dash representation */
        dash[0] = (dotPhases >>> 0 & 0x01) == 0 ? false : true;
        dash[1] = (dotPhases >>> 1 & 0x01) == 0 ? false : true;
        dash[2] = (dotPhases >>> 2 & 0x01) == 0 ? false : true;
        dash[3] = (dotPhases >>> 3 & 0x01) == 0 ? false : true;

        int amj = MathUtil.abs(x2 - x1);
        int bmj = MathUtil.abs(y2 - y1);
        int jEven = bmj & 1;

        long dx = (1L - amj) * bmj * bmj << 2;
        // 4.(1-a).b.b
        long dy = (jEven + 1L) * amj * amj << 2;
        // 4.(1+(b&1)).a.a
        long err = dx + dy + ((long) jEven * amj * amj);
        // initial error

        if (x1 > x2) /* If start > end swap */ {
            x1 = x2;
            x2 += amj;
        }

        if (y1 > y2) /* If start > end swap */ {
            y1 = y2;
        }

        y1 += (bmj + 1) / 2;
        /* Adjust y-start values */
        y2 = y1 - jEven;
        /* Current y-end values */
        amj *= 8 * amj;
        bmj *= 8 * bmj;

        // reverse is set only when start < end; equal angles leave it false.
        if(start - end < 0) reverse = true;

        /** Draw arc with degree */
        boolean startSide = false;
        boolean endSide = false;

        // ch1/ch2 mean the start/end point lies strictly inside X > 0, Y > 0, drawn at (x2, y1).
        // ch3/ch4 cover X < 0, Y > 0 at (x1, y1); ch7/ch8 cover X < 0, Y < 0 at (x1, y2); ch5/ch6
        // cover X > 0, Y < 0 at (x2, y2). A point on an axis belongs to none of them.
        boolean ab = X1 > 0 && Y1 > 0;
        boolean cd = X2 > 0 && Y2 > 0;
        boolean ad = (ab | cd);
        // When neither end lies in a quadrant, that quadrant is drawn whole or skipped on its
        // fallback angle test alone.
        boolean ad1 = end <= 315 && start <= end;
        boolean ch1 = (Y1 > 0 && X1 > 0);
        boolean ch2 = (Y2 > 0 && X2 > 0);
        boolean ef1 = ch1 ^ ch2;

        boolean ab1 = ((X1 < 0 && Y1 > 0) || (X2 < 0 && Y2 > 0));
        boolean cd1 = (end < 225 && start <= end) || (start > 225 && (end < 225 || end >= start));
        boolean ch3 = (Y1 > 0 && -(X1) > 0);
        boolean ch4 = (Y2 > 0 && -(X2) > 0);
        boolean ef3 = ch3 ^ ch4;


        boolean ab2 = ((X1 > 0 && Y1 < 0) || (X2 > 0 && Y2 < 0));
        boolean cd2 = (start >= 45 && (end >= start || end <= 45)) || (start == end && start == 0);
        boolean ch5 = (-(Y1) > 0 && X1 > 0);
        boolean ch6 = (-(Y2) > 0 && X2 > 0);
        boolean gh1 = ch5 ^ ch6;

        boolean ab3 = ((X1 < 0 && Y1 < 0) || (X2 < 0 && Y2 < 0));
        boolean cd3 = (end < 135 && start <= end) || (start > 135 && (end < 135 || end >= start));
        boolean ch7 = (-(Y1) > 0 && -(X1) > 0);
        boolean ch8 = (-(Y2) > 0 && -(X2) > 0);
        boolean ij1 = ch7 ^ ch8;

        /** Draw the corner points of the curve. */
        do {
            // All four quadrant pixels share one dash phase per pass, as in drawEllipse.
            if (!style || dash[step]) {

              if(ad) {
                 boolean ce;
                 // Each ch test guards its division: it holds only when Y1 or Y2 is non-zero, so
                 // it must stay ahead of the quotient. The quotient is integer and truncates
                 // toward zero.
                 startSide = (ch1 && x2 - x0 <= (y1 - y0) * X1 / Y1);
                 endSide = (ch2 && x2 - x0 >= (y1 - y0) * X2 / Y2);
                 ce = (startSide != endSide);

                 boolean ik1;
                 // With start < end, or with only one end in this quadrant, a pixel is drawn when
                 // its two side tests differ. With both ends here and start >= end (the
                 // wrap-around case), it is drawn when they agree.
                 ik1 = ((!reverse && !ef1) ? false : true);
                 if(ce == ik1) {
                     display.putPixel((Element) buf, scan, x2, y1, p_scan, true);
                 }
             } else if(ad1) {
                 display.putPixel((Element) buf, scan, x2, y1, p_scan, true);
             }

             if(ab1) {
                 boolean ce;
                 startSide = (ch3 && x1 - x0 <= (y1 - y0) * X1 / Y1);
                 endSide = (ch4 && x1 - x0 >= (y1 - y0) * X2 / Y2);
                 ce = (startSide != endSide);

                 boolean ik1;
                 ik1 = ((!reverse && !ef3) ? false : true);
                 if(ce == ik1) {
                     display.putPixel((Element) buf, scan, x1, y1, p_scan, true);
                 }
             } else if(cd1) {
                 display.putPixel((Element) buf, scan, x1, y1, p_scan, true);
             }

             if(ab3) {
                 boolean ce;
                 startSide = (ch7 && -(x1 - x0) <= -(y2 - y0) * X1 / Y1);
                 endSide = (ch8 && -(x1 - x0) >= -(y2 - y0) * X2 / Y2);
                 ce = (startSide != endSide);
                 
                 boolean ik1;
                 ik1 = ((!reverse && !ij1) ? false : true);
                 if(ce == ik1) {
                     display.putPixel((Element) buf, scan, x1, y2, p_scan, true);
                 }
             } else if(cd3) {
                 display.putPixel((Element) buf, scan, x1, y2, p_scan, true);
             }

             if(ab2) {
                 boolean ce;
                 startSide = (ch5 && -(x2 - x0) <= -(y2 - y0) * X1 / Y1);
                 endSide = (ch6 && -(x2 - x0) >= -(y2 - y0) * X2 / Y2);
                 ce = (startSide != endSide);
                 
                 boolean ik1;
                 ik1 = ((!reverse && !gh1) ? false : true);
                 if(ce == ik1) {
                     display.putPixel((Element) buf, scan, x2, y2, p_scan, true);
                 }
                 
             } else if(cd2) {
                 display.putPixel((Element) buf, scan, x2, y2, p_scan, true);
             }
            }

            if (style) {
                step = (step + 1) % dash.length;
            }

            // The stepping is the same as in drawEllipse; the arc only filters which of its pixels
            // are put.
            long e2 = 2 * err;

            if (e2 <= dy) {
                y1++;
                y2--;
                err += dy += amj;
            }

            if ((e2 >= dx) || (2 * err > dy)) {
                x1++;
                x2--;
                err += dx += bmj;
            }
        } while (x1 <= x2);
    }


}
