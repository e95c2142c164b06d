/*
 * Draws lines, circles and arcs with a pen wider than one pixel onto the surface that index
 * selects in an OffscreenDisplay. Each drawing method first passes the rows its shape can reach to
 * clipDirtyRows and draws only when that returns true. A thick line is built from parallel
 * one-pixel lines drawn through Primitives.drawLine, stepped sideways by a Bresenham walk. Circles
 * and arcs are penWidth concentric rings, each traced over one octant by an integer walk and
 * mirrored into all eight with drawObjectRect. For arcs, the private helpers build per-octant
 * tests that keep only the mirrored pixels between the start and end angles.
 */
package com.fenreren.graphics.shapes;

import com.fenreren.graphics.drawing.Primitives;
import com.pelreRix.selroTra.MathUtil;
import com.pelreRix.selroTra.OffscreenDisplay;
import com.pelreRix.selroTra.Surface;

public class ShapeRenderer {

    /**
     * The endpoint parameters double as the moving offset line, so x0, y0, x1 and y1 change as the
     * two walks below shift them sideways.
     */
    public static void drawThickLine(OffscreenDisplay display, int index, int penWidth, int x0, int y0, int x1, int y1) {
        Surface rectangle = display.offscreens[index];
        // half the pen width, rounded up
        int penRadius = (int) MathUtil.ceil((float)penWidth/2);

        // The row range widens the segment's rows by penRadius on each side: with pen 5 and y from
        // 10 to 20, penRadius is 3 and rows 7 to 24 are passed.
        if (display.clipDirtyRows(rectangle, MathUtil.min(y0-penRadius,y1-penRadius), MathUtil.max(y0+penRadius,y1+penRadius)+1)) {
            // direction of the line
            int H = y0 - y1;
            int W = x1 - x0;
            // uy and ux are the signs of H and W, and a zero difference counts as -1. Moving x by
            // uy and y by ux steps along (H, W), which is perpendicular to the segment's screen
            // direction (W, -H). The offset lines are spread along that perpendicular.
            int uy = H > 0 ? 1 : -1;
            int ux = W > 0 ? 1 : -1;

            int uH = H < 0 ? -H : H;
            int uW = W < 0 ? -W : W;

            int radiusSpan;
            int radiusCounter = 0;

            // mostly vertical line
            if (uH > uW) {
                // The span is penWidth plus half the pen scaled by |W/H|, because a slanted stroke
                // is wider along x than the pen. Precedence makes it ((penWidth * W) / H) >> 1.
                // With pen 4, W = 2 and H = 4 the span is 1 + 4 = 5, and a vertical line gives
                // exactly penWidth. H cannot be zero here because uH > uW >= 0.
                radiusSpan = MathUtil.abs(penWidth * W / H >> 1) + penWidth;
                // E is the Bresenham error along the long axis. Starting it at half of uH puts the
                // minor-axis steps at the midpoints.
                int E = uH >> 1;
                // Both walks end at their breaks within radiusSpan steps, however short the line.
                // move back by half the span before drawing
                for (int i = 1; i <= radiusSpan; i++) {
                    x0 -= uy;
                    x1 -= uy;

                    // When E reaches uH the walk also takes a minor step. That step counts once
                    // toward radiusSpan / 2 before the move and again below it, so a diagonal step
                    // counts twice.
                    E += uW;
                    if (E >= uH) {
                        E -= uH;
                        // stop once half the span is reached
                        if (++radiusCounter >= radiusSpan / 2) {
                            break;
                        }
                        y0 -= ux ;
                        y1 -= ux ;
                    }

                    if (++radiusCounter >= radiusSpan / 2) {
                        break;
                    }
                }

                // The walk is ended by drawnLines, not by i. A step that takes a minor move draws
                // two lines, one before and one after the y shift, so neighbouring offset lines
                // differ in only one coordinate at a time.
                int drawnLines = 0;
                // draw parallel lines across the span
                E = uH >> 1;
                for (int i = 1; i <= radiusSpan; i++) {
                    x0 += uy;
                    x1 += uy;

                    E += uW;
                    if (E >= uH) {
                        E -= uH;
                        Primitives.drawLine(display, index, x0, y0, x1, y1, 0);
                        drawnLines++;

                        if (drawnLines == radiusSpan) {
                            break;
                        }

                        y0 += ux;
                        y1 += ux;
                    }

                    Primitives.drawLine(display, index, x0, y0, x1, y1, 0);
                    drawnLines++;

                    if (drawnLines == radiusSpan) {
                        break;
                    }
                }
            } else {
                // This branch also takes exact diagonals and the single-point case. W is zero here
                // only when H is too, and the guard then gives a span of penWidth instead of
                // dividing by zero. With pen 3, W = 6 and H = -2: 3 * -2 / 6 is -1, -1 >> 1 stays
                // -1, its absolute value is 1, and the span is 4.
                radiusSpan = (W == 0 ? 0 : MathUtil.abs(penWidth * H / W >> 1)) + penWidth;
                int E = uW >> 1;
                // move back by half the span before drawing
                for (int i = 1; i <= radiusSpan; i++) {
                    // Here y is the axis that moves on every step, by -ux, and x moves by -uy when
                    // E overflows. This is the same perpendicular direction as in the vertical
                    // case, with the axes swapped.
                    y0 -= ux;
                    y1 -= ux;

                    E += uH;
                    if (E >= uW) {
                        E -= uW;
                        // stop once half the span is reached
                        if (++radiusCounter >= radiusSpan / 2) {
                            break;
                        }
                        x0 -= uy;
                        x1 -= uy;
                    }

                    if (++radiusCounter >= radiusSpan / 2) {
                        break;
                    }
                }


                int drawnLines = 0;

                // draw parallel lines across the span
                E = uW >> 1;
                // This is the same walk as the vertical case: a second line is drawn on each minor
                // step, and drawnLines reaching radiusSpan ends it.
                for (int i = 1; i <= radiusSpan; i++) {
                    y0 += ux;
                    y1 += ux;

                    E += uH;
                    if (E >= uW) {
                        E -= uW;
                        Primitives.drawLine(display, index, x0, y0, x1, y1, 0);
                        drawnLines++;

                        if (drawnLines == radiusSpan) {
                            break;
                        }

                        x0 += uy;
                        x1 += uy;
                    }

                    Primitives.drawLine(display, index, x0, y0, x1, y1, 0);
                    drawnLines++;

                    if (drawnLines == radiusSpan) {
                        break;
                    }
                }

            }
        }
    }

    /**
     * centerX, centerY and radius act as the top-left corner and side of a bounding square, since
     * cx adds half of radius. Example: pen 4, corner (10, 10) and radius 20 become radius 24 and
     * corner (8, 8). The centre stays at (20, 20), and the outer ring radius of 12 reaches 2
     * pixels beyond the nominal 10.
     */
    public static void drawThickCircle(OffscreenDisplay display, int index, int penWidth,int centerX, int centerY, int radius) {
        Surface circle = display.offscreens[index];

        int offscreenId = circle.offscreenId;
        int color = circle.color;



        final int rayonBordure = penWidth>>1;
        radius+=penWidth;

        centerX-=rayonBordure;
        centerY-=rayonBordure;

            int cx = (radius>>1) + centerX;
            int cy = (radius>>1) + centerY;

            // Only the rows of the enlarged bounding square are checked, and nothing is drawn when
            // clipDirtyRows returns false.
            if (display.clipDirtyRows(circle, centerY, centerY + radius)) {
                int rd = radius>>1;
                // For each ring, decisionVar restarts at ry, which stays rd - 1 because both
                // shrink together.
                int ry = rd - 1;
                // one concentric circle per pixel of pen width
                for (int rx = 0; rx < penWidth; rx++) {
                    int k = 0;
                    int y = rd;
                    int decisionVar = ry;

                    // The walk covers one octant, from the top of the ring down to the diagonal
                    // where k meets y. The eight calls mirror each point, so axis and diagonal
                    // pixels are plotted more than once.
                    while (y >= k) {

                        display.drawObjectRect(circle, offscreenId,  cx+k, cy+y, color, true);
                        display.drawObjectRect(circle, offscreenId,  cx+y, cy+k, color, true);
                        display.drawObjectRect(circle, offscreenId,  cx-k, cy+y, color, true);
                        display.drawObjectRect(circle, offscreenId,  cx-y, cy+k, color, true);

                        display.drawObjectRect(circle, offscreenId,  cx+k, cy-y, color, true);
                        display.drawObjectRect(circle, offscreenId,  cx+y, cy-k, color, true);
                        display.drawObjectRect(circle, offscreenId,  cx-k, cy-y, color, true);
                        display.drawObjectRect(circle, offscreenId,  cx-y, cy-k, color, true);

                        // Each step moves k outward, y inward, or both. decisionVar tracks how far
                        // the current point lies from the ring's ideal radius and picks the move.
                        if (decisionVar >= k<<1) {
                            decisionVar -= (k<<1)+1;
                            k++;
                        } else if (decisionVar < (rd - y)<<1) {
                            decisionVar += (y<<1)-1;
                            y--;
                        } else {
                            // Shift binds looser than subtraction, so this adds (y - k - 1) * 2.
                            decisionVar += y - k - 1<<1;
                            y--;
                            k++;
                        }
                    }
                    // Each pass moves the ring one pixel inward, so the rings run from rd down to
                    // rd - penWidth + 1. In the example above that is 12 to 9 around the nominal
                    // 10.
                    rd--;
                    ry--;
                }
            }
    }

    /**
     * Angles are in degrees, and the extent may be negative. A zero extent returns before any
     * surface lookup or clipping.
     */
    public static void drawThickArc(OffscreenDisplay display, int index, int penWidth, int centerX, int centerY, int radius, int beginningAngle, int extentAngle) {
        if (extentAngle == 0) {
            return;
        }

        Surface circle = display.offscreens[index];

        int offscreenId = circle.offscreenId;
        int color = circle.color;

        final int rayonBordure = penWidth / 2;
        radius += penWidth;

        centerX -= rayonBordure;
        centerY -= rayonBordure;

        // The centre and outer ring radius are derived exactly as in drawThickCircle, so the arc
        // lies on that circle's band.
        int cx = (radius>>1) + centerX;
        int cy = (radius>>1) + centerY;

        if (display.clipDirtyRows(circle, centerY, centerY + radius)) {
            int rd = radius>>1;
            int ry = rd - 1;
            int startPointAngle = normalizeAngle(beginningAngle);
            int centralPointAngle = normalizeExtent(extentAngle);
            int endPointAngle;
            // a negative extent runs backwards from the beginning angle
            if (centralPointAngle < 0) {
                // A negative extent is turned into a positive span that ends at the beginning
                // angle: beginning 90 with extent -45 gives start 45 and end 90.
                endPointAngle = startPointAngle;
                startPointAngle = normalizeAngle(startPointAngle + centralPointAngle);
            } else {
                endPointAngle = normalizeAngle(startPointAngle + centralPointAngle);
            }

            // normalizeExtent keeps ±360, so a whole circle is recognised here and every octant is
            // drawn. Start and end then coincide, and without this flag they would look like an
            // empty span.
            final boolean fullCircle = centralPointAngle == 360 || centralPointAngle == -360;
            final boolean noExtent = centralPointAngle == 0;
            // the arc runs past 0 from start to end
            final boolean wraps = endPointAngle < startPointAngle;

            // Octant 0-45 plots (cx+y, cy-k), to the right of the centre and above it. Angles
            // therefore run counterclockwise on screen from the positive x axis.
            final double startRadians = startPointAngle * Math.PI / 180.0;
            final double endRadians = endPointAngle * Math.PI / 180.0;
            final double startSin = MathUtil.sin(startRadians);
            final double startCos = MathUtil.cos(startRadians);
            final double endSin = MathUtil.sin(endRadians);
            final double endCos = MathUtil.cos(endRadians);

            // octants fully covered by the arc
            final boolean draw0to45 = fullCircle || overlapsOctant(startPointAngle, endPointAngle, 0, 45);
            final boolean draw45to90 = fullCircle || overlapsOctant(startPointAngle, endPointAngle, 45, 90);
            final boolean draw90to135 = fullCircle || overlapsOctant(startPointAngle, endPointAngle, 90, 135);
            final boolean draw135to180 = fullCircle || overlapsOctant(startPointAngle, endPointAngle, 135, 180);
            final boolean draw180to225 = fullCircle || overlapsOctant(startPointAngle, endPointAngle, 180, 225);
            final boolean draw225to270 = fullCircle || overlapsOctant(startPointAngle, endPointAngle, 225, 270);
            final boolean draw270to315 = fullCircle || overlapsOctant(startPointAngle, endPointAngle, 270, 315);
            final boolean draw315to360 = fullCircle || overlapsOctant(startPointAngle, endPointAngle, 315, 360);

            // octants holding the beginning of the arc
            final boolean startArc0to45 = !noExtent && isStartInOctant(startPointAngle, 0, 45);
            final boolean startArc45to90 = !noExtent && isStartInOctant(startPointAngle, 45, 90);
            final boolean startArc90to135 = !noExtent && isStartInOctant(startPointAngle, 90, 135);
            final boolean startArc135to180 = !noExtent && isStartInOctant(startPointAngle, 135, 180);
            final boolean startArc180to225 = !noExtent && isStartInOctant(startPointAngle, 180, 225);
            final boolean startArc225to270 = !noExtent && isStartInOctant(startPointAngle, 225, 270);
            final boolean startArc270to315 = !noExtent && isStartInOctant(startPointAngle, 270, 315);
            final boolean startArc315to360 = !noExtent && isStartInOctant(startPointAngle, 315, 360);

            // octants holding the end of the arc
            final boolean endArc0to45 = !noExtent && isEndInOctant(endPointAngle, 0, 45);
            final boolean endArc45to90 = !noExtent && isEndInOctant(endPointAngle, 45, 90);
            final boolean endArc90to135 = !noExtent && isEndInOctant(endPointAngle, 90, 135);
            final boolean endArc135to180 = !noExtent && isEndInOctant(endPointAngle, 135, 180);
            final boolean endArc180to225 = !noExtent && isEndInOctant(endPointAngle, 180, 225);
            final boolean endArc225to270 = !noExtent && isEndInOctant(endPointAngle, 225, 270);
            final boolean endArc270to315 = !noExtent && isEndInOctant(endPointAngle, 270, 315);
            final boolean endArc315to360 = !noExtent && isEndInOctant(endPointAngle, 315, 360);

            // one concentric arc per pixel of pen width
            for (int rx = 0; rx < penWidth; rx++) {
                // The offsets are recomputed on each ring because rd shrinks. The int cast
                // truncates toward zero. The sin offsets bound k in the octants beside the
                // vertical axis, where k is the cosine side, so they take the cosine, and the cos
                // offsets the sine.
                final int startSinOffset = (int) (startCos * rd);
                // Example with rd 10 and a start of 30 degrees: startSinOffset is (int) 8.66 = 8
                // and startCosOffset is (int) -5.0 = -5.
                final int startCosOffset = (int) (-startSin * rd);
                final int endSinOffset = (int) (endCos * rd);
                final int endCosOffset = (int) (-endSin * rd);

                int k = 0;
                int y = rd;
                int decisionVar = ry;

                while (y >= k) {
                    // Octant 0-45 keeps a pixel when -k <= startCosOffset and -k >= endCosOffset.
                    // With start 30, end 40 and rd 10 the offsets are -5 and -6, so only k of 5 or
                    // 6 is drawn.
                    if (draw0to45 || isInsideArcBounds(wraps, startArc0to45, endArc0to45, -k <= startCosOffset, -k >= endCosOffset)) {
                        display.drawObjectRect(circle, offscreenId,  cx+y, cy-k, color, true);
                    }
                    if (draw45to90 || isInsideArcBounds(wraps, startArc45to90, endArc45to90, k <= startSinOffset, k >= endSinOffset)) {
                        display.drawObjectRect(circle, offscreenId,  cx+k, cy-y, color, true);
                    }
                    if (draw90to135 || isInsideArcBounds(wraps, startArc90to135, endArc90to135, -k <= startSinOffset, -k >= endSinOffset)) {
                        display.drawObjectRect(circle, offscreenId,  cx-k, cy-y, color, true);
                    }
                    if (draw135to180 || isInsideArcBounds(wraps, startArc135to180, endArc135to180, -k >= startCosOffset, -k <= endCosOffset)) {
                        display.drawObjectRect(circle, offscreenId,  cx-y, cy-k, color, true);
                    }
                    if (draw180to225 || isInsideArcBounds(wraps, startArc180to225, endArc180to225, k >= startCosOffset, k <= endCosOffset)) {
                        display.drawObjectRect(circle, offscreenId,  cx-y, cy+k, color, true);
                    }
                    if (draw225to270 || isInsideArcBounds(wraps, startArc225to270, endArc225to270, -k >= startSinOffset, -k <= endSinOffset)) {
                        display.drawObjectRect(circle, offscreenId,  cx-k, cy+y, color, true);
                    }
                    if (draw270to315 || isInsideArcBounds(wraps, startArc270to315, endArc270to315, k >= startSinOffset, k <= endSinOffset)) {
                        display.drawObjectRect(circle, offscreenId,  cx+k, cy+y, color, true);
                    }
                    if (draw315to360 || isInsideArcBounds(wraps, startArc315to360, endArc315to360, k <= startCosOffset, k >= endCosOffset)) {
                        display.drawObjectRect(circle, offscreenId,  cx+y, cy+k, color, true);
                    }

                    // The stepping matches drawThickCircle. The octant tests run on every point,
                    // so a short arc still walks the full ring.
                    if (decisionVar >= k<<1) {
                        decisionVar -= (k<<1)+1;
                        k++;
                    } else if (decisionVar < (rd - y)<<1) {
                        decisionVar += (y<<1)-1;
                        y--;
                    } else {
                        decisionVar += y - k - 1<<1;
                        y--;
                        k++;
                    }
                }
                rd--;
                ry--;
            }
        }
    }

    /**
     * Tells whether the beginning angle lies strictly inside the given range.
     */
    private static boolean isStartInOctant(final int startPointAngle, final int angleMin, final int angleMax) {
        return (startPointAngle>angleMin && startPointAngle<angleMax);
    }

    /**
     * Tells whether the end angle lies strictly inside the given range.
     */
    private static boolean isEndInOctant(final int endPointAngle, final int angleMin, final int angleMax) {
        return (endPointAngle>angleMin && endPointAngle<angleMax);
    }

    /**
     * A pixel is on the arc when every endpoint flagged for this octant passes its test. If
     * neither endpoint is flagged the result is false, leaving the octant to the overlapsOctant
     * flags. Example: when only the end is flagged and its test passes, the result is true.
     */
    private static boolean isInsideArcBounds(boolean checkStartRange, boolean checkEndRange,boolean startRange,boolean endRange) {

        boolean inStartRange = checkStartRange && startRange;
        boolean inEndRange = checkEndRange && endRange;

        if(inStartRange && inEndRange) {
            return true;
        } else if (  (inStartRange && !checkEndRange) ||
                (inEndRange && !checkStartRange) ) {
            return true;
        }
        return false ;
    }

    /**
     * When the arc wraps past 0 and both its start and end fall in this octant, a pixel passing
     * either test is on the arc. Otherwise the rules above apply.
     */
    private static boolean isInsideArcBounds(boolean wraps, boolean checkStartRange, boolean checkEndRange, boolean startRange, boolean endRange) {
        if (wraps && checkStartRange && checkEndRange) {
            return startRange || endRange;
        }
        return isInsideArcBounds(checkStartRange, checkEndRange, startRange, endRange);
    }

    /**
     * Tells whether the arc covers all of [angleMin, AngleMax]. When end < start the arc wraps past
     * 0 and covers [start, 360) plus [0, end]. Example: 300 to 30 covers 315-360 but not 0-45.
     */
    private static boolean overlapsOctant( int start, int end,int angleMin, int AngleMax) {
        if(end>=start) {
            return start<=angleMin && end>=AngleMax;
        } else {
            return end>=AngleMax || start<=angleMin;
        }
    }

    /**
     * Brings an angle into the range [0, 360).
     */
    private static int normalizeAngle(int startAngle) {

        // Each loop adds or subtracts 360 at a time, so the number of passes grows with the
        // angle's size. 725 takes two passes to reach 5, and -30 becomes 330.
        while (startAngle >= 360) {
            startAngle -= 360;
        }
        while (startAngle < 0) {
            startAngle += 360;
        }
        return startAngle;
    }
    /**
     * Brings an extent angle into the range [-360, 360].
     */
    private static int normalizeExtent(int extentAngle) {
        // The limits are inclusive, so 360 and -360 stay distinct from 0 and mark a full circle. A
        // nonzero input never comes out as 0: 720 becomes 360 and 450 becomes 90.
        while (extentAngle > 360) {
            extentAngle -= 360;
        }
        while (extentAngle < -360) {
            extentAngle += 360;
        }
        return extentAngle;
    }
}
