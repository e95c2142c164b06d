/*
 * Rasterizes antialiased lines, circle rings, arcs, elliptical corner rings and filled circles
 * into an off-screen picked from display.offscreens by index. Each public method points
 * PixelBlender at that off-screen and returns early if the shape's rows are not visible. It then
 * visits candidate pixels: those inside the opaque band go to display.drawPixel, and those up to
 * borderAlpha further out get a fringe value that grows with distance and go to plotPixel, which
 * blends 255 minus it. Rings, arcs and corners scan one octant or quadrant and plot each hit at
 * its mirror images, each group with its own clip flag. init must run before any diagonal line,
 * which uses the two shared static scratch objects it creates.
 */
package com.fenreren.graphics.shapes;

import com.gfx.core.MathUtil;
import com.gfx.core.Offscreen;
import com.pelreRix.selroTra.OffscreenDisplay;
import com.gfx.core.blend.PixelBlender;
import com.fenreren.bosStackC.Element;
import com.fenreren.graphics.shapes.geometry.ArcOctants;
import com.fenreren.graphics.shapes.geometry.Bounds;
import com.fenreren.graphics.shapes.geometry.DistanceMap;

/**
 * All state lives in two static scratch objects, so every method is static and draws straight into
 * an off-screen chosen by index; liveDrawableIndex must be a valid index into display.offscreens.
 */
public class ShapeDrawer {
    
    /**
     * Reused by every diagonal line, since setLine overwrites it on each call. It stays null until
     * init runs, so init must come before the first line that is neither horizontal nor vertical.
     */
    private static DistanceMap distanceMap;
    
    /**
     * Filled by distanceMap.computeBounds for each diagonal line and read straight afterwards. It
     * is shared in the same way as distanceMap.
     */
    private static Bounds bounds;
    
    /**
     * Allocates the two scratch objects that the diagonal-line path reads and writes on every
     * call.
     */
    public static void init() {
        distanceMap = new DistanceMap();
        bounds = new Bounds();
    }
    
    /**
     * Draws a line whose opaque band is borderWidth pixels across, half on each side of the centre
     * line, with a borderAlpha-wide fringe beyond it that fades out. Horizontal and vertical lines
     * use direct distance loops with round end caps. Every other line, including one of zero
     * length, goes through the shared DistanceMap.
     */
    public static void drawAntialiasedLine(OffscreenDisplay display, int liveDrawableIndex, int borderWidth, int borderAlpha, int x1, int y1, int x2, int y2) {
        Offscreen drawable = display.offscreens[liveDrawableIndex];
        int drawableId = drawable.id;
        
        // This rejects the line cheaply before any setup, on its endpoint rows widened past the
        // band and fringe. The second test below repeats it with the exact widened rows.
        if (!display.isRowRangeVisible(drawable, MathUtil.min(y1, y2) - borderWidth - borderAlpha - 1, MathUtil.max(y1, y2) + borderWidth + borderAlpha + 1)) {
            return;
        }
        
        // blend takes no off-screen argument, so the target must be set before any fringe pixel is
        // plotted. drawPixel is given the drawable directly.
        PixelBlender.setTarget(drawable);
        
        // Half the band width is kept as a float, so odd widths keep their half pixel. For
        // example, borderWidth 3 and borderAlpha 2 give inner 1.5 and outer 3.5: solid pixels lie
        // closer than inner, and fringe pixels lie between inner and outer.
        float innerLineWidth = (borderWidth * 1.0f) / 2f;
        float outerLineWidth = innerLineWidth + borderAlpha;
        
        boolean clipped = false;
        
        // Bounding box of both endpoints, grown by the outer width. The cast truncates toward
        // zero, and the +1 on the maxima covers the dropped fraction. For x1 10, x2 20 and outer
        // 3.5, the box runs from column 6 to column 24.
        int minX = (int)MathUtil.minFloat(x1-outerLineWidth, x2-outerLineWidth);
        int maxX = (int)MathUtil.maxFloat(x1+outerLineWidth, x2+outerLineWidth) + 1;
        int minY = (int)MathUtil.minFloat(y1-outerLineWidth, y2-outerLineWidth);
        int maxY = (int)MathUtil.maxFloat(y1+outerLineWidth, y2+outerLineWidth) + 1;
        
        if (!display.isRowRangeVisible(drawable, minY, maxY)) {
            return;
        }
        
        // When the whole box lies inside the clip rectangle, clipped stays false and plotPixel
        // skips its per-pixel bounds test. Any overhang turns that test on for every pixel of the
        // line.
        if (minX < drawable.clipLeft || maxX > drawable.clipRight || minY < drawable.clipTop || maxY > drawable.clipBottom) {
            clipped = true;
        }        
        
        // Orders the endpoints left to right, swapping both coordinates together so the line
        // itself is unchanged. Endpoints with x1 equal to x2 are not reordered here, which is why
        // the vertical branch orders them by y itself.
        if (x1 > x2) {
            int temp = x1;
            x1 = x2;
            x2 = temp;
            
            temp = y1;
            y1 = y2;
            y2 = temp;
        }
        
        // The coordinates are ints, so the 0.05 tolerance amounts to y1 == y2. Requiring x1 != x2
        // sends a single point past both straight-line branches to the diagonal one.
        if (MathUtil.abs(y1-y2) <= 0.05 && x1 != x2) {
                
            // Horizontal line
            if (x1 > x2) {
                int temp = x1;
                x1 = x2;
                x2 = temp;
            }
            
            // Scans rows within the outer width of the line, and columns reaching the outer width
            // past each end, which gives the ends round caps. The bounds are compared as floats,
            // so y1 5 with outer 3.5 scans rows 1 through 8.
            for (int i = (int)(y1-outerLineWidth); i <= y1+outerLineWidth; i++) {
                for (int j = (int)(x1-outerLineWidth); j <= x2+outerLineWidth; j++) {
                    
                    float distance;
                    
                    // Left of the start, the distance is measured to that endpoint, giving a
                    // half-disc cap. Right of the end, it is measured to the other endpoint. In
                    // between, only the vertical offset counts.
                    if (j < x1) {
                        distance = MathUtil.sqrt((float)(MathUtil.square(x1-j) + MathUtil.square(y1-i)));
                    }
                    else if (j > x2) {
                        distance = MathUtil.sqrt((float)(MathUtil.square(x2-j) + MathUtil.square(y2-i)));
                    }
                    else {
                        distance = MathUtil.abs(y1-i);
                    }
                    
                    // The fringe value rises linearly across the fringe: with inner 1.5 and
                    // borderAlpha 2, a pixel at distance 2.5 gives 255 × 0.5 = 127, and values are
                    // capped at 254. When borderAlpha is 0, outer equals inner, so the fringe
                    // range is empty and the division below is never reached.
                    if (distance < innerLineWidth) {
                        display.drawPixel((Element) drawable, drawableId, j, i, drawable.alphaType, clipped);
                    }
                    else if (distance >= innerLineWidth && distance < outerLineWidth) {
                        int rawAlpha = (int)(255 * ((distance-innerLineWidth) / borderAlpha));
                        plotPixel(drawable, j, i, MathUtil.min(254, MathUtil.abs(rawAlpha)), clipped);
                    }
                }
            }
        }
        else if (MathUtil.abs(x1-x2) <= 0.05 && y1 != y2) {
                
            // Vertical line
            int x = x2;
            // The left-to-right swap above does nothing when x1 equals x2, so the endpoints are
            // put in top-to-bottom order here for the row loop.
            if (y1 > y2) {
                int temp = y1;
                y1 = y2;
                y2 = temp;
            }
            
            // Same scheme as the horizontal branch with the axes exchanged. Here i walks the
            // columns around x and j walks the rows past both ends; rows beyond either end measure
            // their distance to that endpoint.
            for (int i = (int)(x-outerLineWidth); i <= x+outerLineWidth; i++) {
                for (int j = (int)(y1-outerLineWidth); j <= y2+outerLineWidth; j++) {
                    
                    float distance;
                    
                    if (j < y1) {
                        distance = MathUtil.sqrt((float)(MathUtil.square(x-i) + MathUtil.square(y1-j)));
                    }
                    else if (j > y2) {
                        distance = MathUtil.sqrt((float)(MathUtil.square(x2-i) + MathUtil.square(y2-j)));
                    }
                    else {
                        distance = MathUtil.abs(x-i);
                    }
                    
                    if (distance < innerLineWidth) {
                        display.drawPixel((Element) drawable, drawableId, i, j, drawable.alphaType, clipped);
                    }
                    else if (distance >= innerLineWidth && distance < outerLineWidth) {
                        int rawAlpha = (int)(255 * ((distance - innerLineWidth) / borderAlpha));
                        plotPixel(drawable, i, j, MathUtil.min(254, MathUtil.abs(rawAlpha)), clipped);
                    }
                }
            }
        }
        else {
            
            // Diagonal line
            DistanceMap map = distanceMap;
            // setLine loads this line's endpoints and both widths into the shared map before any
            // of the queries below read it.
            Bounds bounds = ShapeDrawer.bounds;
            map.setLine(x1, y1, x2, y2, borderAlpha, borderWidth);
            map.computeBounds(bounds);
            
            // The thresholds are squared because distanceAt gives a squared distance. Solid pixels
            // therefore need no square root; only fringe pixels take one below.
            float outerBoundary = MathUtil.squareFloat(outerLineWidth);
            float innerBoundary = MathUtil.squareFloat(innerLineWidth);
            
            // Each column scans only the rows from the rounded centre-line y minus halfHeight to
            // plus halfHeight, where halfHeight is half the map's thickness, rather than the whole
            // box.
            int halfHeight = MathUtil.round(map.getThickness() / 2.0f);
            
            // Row limits taken from the map's bounds, grown by the full band and fringe widths.
            // Each column's row range is clamped to them below.
            int displayMinY = bounds.getMinY() - borderWidth - borderAlpha;
            int displayMaxY = bounds.getMaxY() + borderWidth + borderAlpha;
            
            // Columns run from the bounds' left edge minus the outer width to one past its right
            // edge plus the outer width, so truncation cannot drop the last fringe column.
            int endX = (int)(bounds.getMaxX() + outerLineWidth) + 1;
            
            for (int i = (int)(bounds.getMinX() - outerLineWidth); i <= endX; i++) {
            
                // lineYAt gives the centre line's y at column i, and the rows scanned for that
                // column are centred on it.
                float y = map.lineYAt(i);
                int rowMinY = MathUtil.round(y) - halfHeight;
                int rowMaxY = MathUtil.round(y) + halfHeight;
                
                rowMinY = MathUtil.max(rowMinY, displayMinY);
                rowMaxY = MathUtil.min(rowMaxY, displayMaxY);
                
                for (int j = rowMinY; j <= rowMaxY; j++) {
                    // Squared distance of the pixel from the line
                    float dist = map.distanceAt(i, j);
                    
                    if (dist < innerBoundary) {
                        display.drawPixel((Element) drawable, drawableId, i, j, drawable.alphaType, clipped);
                    }
                    else if (dist >= innerBoundary && dist < outerBoundary) {
                        // The square root turns the squared distance back into a distance for the
                        // linear fade. With inner 1.5, borderAlpha 2 and dist 9, the distance is
                        // 3, the fraction 0.75 and the value 191.
                        float intensity = MathUtil.sqrt(dist);
                        float fractionalIntensity = (intensity - innerLineWidth) / borderAlpha;
                        int rawAlpha = (int)(255 * fractionalIntensity);
                        plotPixel(drawable, i, j, MathUtil.abs(MathUtil.min(254, rawAlpha)), clipped);
                    }
                }
            }
        }
    }
    
    /**
     * Draws a full ring of the given radius around (xCenter, yCenter), with an opaque band
     * borderWidth wide and a borderAlpha fringe on both sides. Only one eighth of the ring is
     * scanned: the part right of the centre column and above the upward diagonal. Each hit is then
     * plotted at its eight mirror images.
     */
    public static void drawBorder(OffscreenDisplay display, int liveDrawableIndex, int borderWidth, int borderAlpha, int xCenter, int yCenter, int radius) {
        
        Offscreen drawable = display.offscreens[liveDrawableIndex];
        int drawableId = drawable.id;
        int alphaType = drawable.alphaType;
        
        PixelBlender.setTarget(drawable);
        
        final float innerLineWidth = borderWidth / 2f;
        // Truncated to an int because the scan box below uses integer bounds; borderWidth 3 and
        // borderAlpha 2 give an outer width of 3.
        final int outerLineWidth = (int)(borderAlpha + innerLineWidth);
        
        final int xMin = xCenter - radius - outerLineWidth;
        final int xMax = xCenter + radius + outerLineWidth;
        final int yMin = yCenter - radius - outerLineWidth;
        final int yMax = yCenter + radius + outerLineWidth;
        
        if (!display.isRowRangeVisible(drawable, yMin, yMax)) {
            return;
        }
        
        // The box edges are tested with one pixel of slack on each side, matching the one-pixel xn
        // and yn shift of the right and lower images.
        final boolean outsideLeftClip = xMin-1 < drawable.clipLeft;
        final boolean outsideRightClip = xMax+1 > drawable.clipRight;
        final boolean outsideTopClip = yMin-1 < drawable.clipTop;
        final boolean outsideBottomClip = yMax+1 > drawable.clipBottom;

        final boolean centerAboveClip = yCenter < drawable.clipTop;
        final boolean centerRightClip = xCenter < drawable.clipLeft;
        final boolean centerBelowClip = yCenter > drawable.clipBottom;
        final boolean centerLeftClip = xCenter > drawable.clipRight;
        
        // Each flag goes with one pair of mirror images and marks whether plotPixel tests their
        // bounds. The flags are built from the box-edge and centre tests above, so a ring lying
        // wholly inside the clip rectangle plots with every flag false.
        final boolean top = outsideRightClip || outsideTopClip || centerBelowClip || centerRightClip;
        final boolean right = outsideRightClip || centerAboveClip || outsideBottomClip || centerRightClip;
        final boolean bottom = outsideLeftClip || centerAboveClip || outsideBottomClip || centerLeftClip;
        final boolean left = outsideLeftClip || outsideTopClip || centerBelowClip || centerLeftClip;
        
        // Scan window: columns run from the centre column to the right edge of the box, and rows
        // from the top of the box down to imageY2, which starts at the centre row. Both imageY and
        // imageY2 move as the columns advance.
        int imageX = xCenter;
        int imageX2 = xMax;
        int imageY = yMin;
        int imageY2 = yCenter;
        
        // The right and lower images are shifted by one pixel, so a point at offset d lands at
        // xCenter + d + 1 and at xCenter - d. The mirror axes therefore fall between pixel
        // centres, at xCenter + 0.5 and yCenter + 0.5.
        int xn = 1;
        int yn = 1;
        
        final float minRadius = radius - innerLineWidth;
        final float maxRadius = radius + innerLineWidth;
        
        // centerDist equals radius, and the four boundaries are the squared radii of the band
        // edges and the fringe edges. Radius 10, borderWidth 2 and borderAlpha 1 give 81 and 121
        // for the band and 64 and 144 for the fringe.
        final float centerDist = MathUtil.distance(xCenter, yCenter, xCenter + radius, yCenter);
        final float minInnerBoundary = MathUtil.distanceSquared(xCenter, yCenter, xCenter + minRadius, yCenter);
        final float maxInnerBoundary = MathUtil.distanceSquared(xCenter, yCenter, xCenter + maxRadius, yCenter);
        final float minOuterBoundary = MathUtil.distanceSquared(xCenter, yCenter, xCenter + minRadius - borderAlpha, yCenter);
        final float maxOuterBoundary = MathUtil.distanceSquared(xCenter, yCenter, xCenter + maxRadius + borderAlpha, yCenter);
        
        for (int x = imageX; x <= imageX2; x++) {

            final int maxY = imageY2;
            boolean withinDist = false;
            
            for (int y = imageY; y <= maxY; y++) {

                final float dist = MathUtil.distanceSquared(xCenter, yCenter, x, y);
                
                // Both band limits are inclusive and this test runs first. Distances exactly on 81
                // or 121 in the example are therefore solid, even though the fringe test also
                // includes them.
                if (dist >= minInnerBoundary && dist <= maxInnerBoundary) {
                    
                    final int dx = x - xCenter;
                    final int dy = y - yCenter;
                    
                    // Plot the point and its mirror images in all eight octants.
                    display.drawPixel((Element) drawable, drawableId, xCenter + dx + xn, yCenter + dy, alphaType, top);
                    display.drawPixel((Element) drawable, drawableId, xCenter + dx + xn, yCenter - dy + yn, alphaType, right);
                    display.drawPixel((Element) drawable, drawableId, xCenter - dx, yCenter - dy + yn, alphaType, bottom);
                    display.drawPixel((Element) drawable, drawableId, xCenter - dx, yCenter + dy, alphaType, left);
                    
                    // On the last row of a column the pixel lies on the diagonal, where each
                    // swapped image coincides with a direct one. Skipping the swapped images there
                    // keeps fringe pixels from being blended twice.
                    if (y != maxY) {
                        display.drawPixel((Element) drawable, drawableId, xCenter - dy + xn, yCenter - dx, alphaType, top);
                        display.drawPixel((Element) drawable, drawableId, xCenter - dy + xn, yCenter + dx + yn, alphaType, right);
                        display.drawPixel((Element) drawable, drawableId, xCenter + dy, yCenter + dx + yn, alphaType, bottom);
                        display.drawPixel((Element) drawable, drawableId, xCenter + dy, yCenter - dx, alphaType, left);
                    }
                }
                else if ((dist >= minOuterBoundary && dist <= minInnerBoundary) || (dist <= maxOuterBoundary && dist >= maxInnerBoundary)) {
                    
                    // Set by fringe hits only, which are what a column meets first as the scan
                    // enters the ring from above. In this octant the ring's top edge moves only
                    // downward as x grows, so later columns never need the rows above.
                    if (!withinDist) {
                        
                        withinDist = true;
                        
                        // The next column starts at the first row that produced pixels.
                        imageY = y;
                    }
                    
                    // Fringe value from the distance to the centre circle beyond the band. With
                    // the example numbers, dist 72 gives about 8.49, a gap of 1.51 from radius 10;
                    // minus 1 leaves 0.51, which gives a value of 131.
                    final float truncSquaredDist = MathUtil.sqrt(dist);
                    final float truncSquaredDiff = MathUtil.absFloat(truncSquaredDist - centerDist) - innerLineWidth;
                    final int rawAlpha = (int)(255 * (truncSquaredDiff / borderAlpha));
                    final int newAlpha = MathUtil.abs(MathUtil.min(254, rawAlpha));
                    
                    final int dx = x - xCenter;
                    final int dy = y - yCenter;
                    
                    plotPixel(drawable, xCenter + dx + xn, yCenter + dy, newAlpha, top);
                    plotPixel(drawable, xCenter + dx + xn, yCenter - dy + yn, newAlpha, right);
                    plotPixel(drawable, xCenter - dx, yCenter - dy + yn, newAlpha, bottom);
                    plotPixel(drawable, xCenter - dx, yCenter + dy, newAlpha, left);
                    
                    if (y != maxY) {
                        plotPixel(drawable, xCenter - dy + xn, yCenter - dx, newAlpha, top);
                        plotPixel(drawable, xCenter - dy + xn, yCenter + dx + yn, newAlpha, right);
                        plotPixel(drawable, xCenter + dy, yCenter + dx + yn, newAlpha, bottom);
                        plotPixel(drawable, xCenter + dy, yCenter - dx, newAlpha, left);
                    }
                }
                else if (withinDist) {
                    // We have passed the pixels we intended to draw.
                    break;
                }
            }
            
            // Lowering the last row by one per column keeps the scan on or above the diagonal; for
            // example, column xCenter + 3 stops at row yCenter - 3. A column that never meets the
            // ring scans all the way down to that row.
            imageY2--;
        }
    }
    
    /**
     * Draws the part of a ring between two angles in degrees, counted counter-clockwise from the
     * positive x axis with screen y pointing down. It can finish each end with a round cap or a
     * faded radial edge, chosen by startPointAlpha and endPointAlpha. The ring is scanned over one
     * octant and mirrored, and plotOctant keeps only the images inside the angle range.
     */
    public static void drawArc(OffscreenDisplay display, int liveDrawableIndex, final int borderWidth, final int borderAlpha, final float innerXCenter, final float innerYCenter, final float radius, int startAngle, int endAngle, final int startPointAlpha, final int endPointAlpha) {
        
        if (startAngle == endAngle) {
            return;
        }
        
        Offscreen drawable = display.offscreens[liveDrawableIndex];
        int drawableId = drawable.id;
        int alphaType = drawable.alphaType;
            
        PixelBlender.setTarget(drawable);
        
        // Center on the middle of the pixel.
        final float xCenter = ((int)innerXCenter) + 0.5f;
        // Truncation followed by +0.5 puts the centre on a pixel middle. For example, 10.7 becomes
        // 10.5, and -0.3 becomes 0.5 because the cast truncates toward zero.
        final float yCenter = ((int)innerYCenter) + 0.5f;
        
        // The fringe width squared is passed on as the distance limit for the radial end edge.
        // innerBoundary and outerBoundary are the squared radii of a round cap's solid and faded
        // parts.
        final float lineThicknessCenter = MathUtil.square(borderAlpha);
        final float innerHalfBorderWidth = borderWidth / 2f;
        final float innerBoundary = MathUtil.squareFloat(innerHalfBorderWidth);
        final float outerHalfBorderWidth = innerHalfBorderWidth + borderAlpha;
        final float outerBoundary = MathUtil.squareFloat(outerHalfBorderWidth);
        
        final float xMin = xCenter - radius - outerHalfBorderWidth;
        final float xMax = xCenter + radius + outerHalfBorderWidth;
        float yMin = yCenter - radius - outerHalfBorderWidth;
        final float yMax = yCenter + radius + outerHalfBorderWidth;
        
        // The row range is rounded from the float box. The clip flags below test the unrounded box
        // with one pixel of slack.
        if (!display.isRowRangeVisible(drawable, MathUtil.round(yMin), MathUtil.round(yMax))) {
            return;
        }
        
        final boolean outsideLeftClip = xMin-1 < drawable.clipLeft;
        final boolean outsideRightClip = xMax+1 > drawable.clipRight;
        final boolean outsideTopClip = yMin-1 < drawable.clipTop;
        final boolean outsideBottomClip = yMax+1 > drawable.clipBottom;
        
        final boolean centerAboveClip = yCenter < drawable.clipTop;
        final boolean centerRightClip = xCenter < drawable.clipLeft;
        final boolean centerBelowClip = yCenter > drawable.clipBottom;
        final boolean centerLeftClip = xCenter > drawable.clipRight;
        
        // Per-image clip flags formed as in drawBorder, though right and left combine different
        // tests here. termAlphaType later ORs all four together for the end caps.
        final boolean top = outsideRightClip || outsideTopClip || centerBelowClip || centerRightClip;
        final boolean right = outsideLeftClip || outsideTopClip || centerBelowClip || centerLeftClip;
        final boolean bottom = outsideLeftClip || centerAboveClip || outsideBottomClip || centerLeftClip;
        final boolean left = outsideRightClip || centerAboveClip || outsideBottomClip || centerRightClip;
        
        final float minRadius = radius - innerHalfBorderWidth;
        final float maxRadius = radius + innerHalfBorderWidth;
        
        // Squared radii of the band, 81 and 121 for radius 10 and borderWidth 2, and of the fringe
        // edges, 64 and 144 with borderAlpha 1. The scan uses the fringe pair as strict limits and
        // the band pair to tell solid pixels from faded ones.
        final float minCenterDistSquared = MathUtil.squareFloat(minRadius);
        final float maxCenterDistSquared = MathUtil.squareFloat(maxRadius);
        final float minCenterOuterBoundarySquared = MathUtil.squareFloat(minRadius - borderAlpha);
        final float maxCenterOuterBoundarySquared = MathUtil.squareFloat(maxRadius + borderAlpha);
        
        // The end points of the centre circle at each angle. y is negated so that positive angles
        // go up the screen: at endAngle 90 and radius 10, the point is 10 pixels above the centre.
        final float endAngleInRadians = MathUtil.toRadians(endAngle);
        float startAngleInRadians = MathUtil.toRadians(startAngle);
        
        final float xMid = xCenter + (radius * MathUtil.cos(endAngleInRadians));
        final float xMid2 = xCenter + (radius * MathUtil.cos(startAngleInRadians));
        final float yMid = yCenter + (radius * -MathUtil.sin(endAngleInRadians));
        final float yMid2 = yCenter + (radius * -MathUtil.sin(startAngleInRadians));
        
        // When startAngle is 0 and endAngle is not below it, the start becomes 2π before
        // normalising, in the same way that maxEndAngle below treats it as 360.
        if (startAngleInRadians <= endAngleInRadians && startAngleInRadians == 0) {
            startAngleInRadians = 6.2831855f;
        }
        
        final float normalizedEnd = MathUtil.normalizeAngle(endAngleInRadians);
        final float normalizedStart = MathUtil.normalizeAngle(startAngleInRadians);
        
        // Octant indices of the two ends, with each octant spanning 45 degrees. endAngle 100 gives
        // midPos 2, and startAngle 100 gives endPos (100 + 44) / 45 - 1 = 2. A start of 0 counts
        // as 360 and gives 7.
        final int maxEndAngle = startAngle == 0 ? 360 : startAngle;
        final int midPos = endAngle / 45;
        final int endPos = (maxEndAngle + 44) / 45 - 1;
        
        // Mask read by plotOctant through isFilled and isPartial, so octants wholly inside the
        // range skip the per-pixel angle test.
        final int fillPos = ArcOctants.fillMask(endAngle, startAngle);
        
        // The scan starts at the centre column and row. As in drawBorder, imageY2 drops by one per
        // column and yMin moves down to each column's first hit row, keeping the scan in the
        // octant above the upward diagonal.
        int imageX = MathUtil.round(xCenter);
        int imageY2 = (int)yCenter;
        
        for (int x = imageX; x <= xMax; x++) {
            
            int maxY = imageY2;
            boolean withinDist = false;

            for (int y = (int)yMin; y <= maxY; y++) {
                
                final float distSquared = MathUtil.distanceSquared(xCenter, yCenter, x, y);
                
                // One strict test covers both band and fringe. For band pixels alpha stays 0, and
                // plotPixelOrBlend draws any value of 0 or less as solid.
                if (distSquared > minCenterOuterBoundarySquared && distSquared < maxCenterOuterBoundarySquared) {
                    
                    if (!withinDist) {
                        
                        // The next column starts at the first row that produced pixels.
                        yMin = y;
                        withinDist = true;
                    }
                    
                    // Mirror coordinates about the snapped centre: imgX and imgY reflect through
                    // the vertical and horizontal axes, and the swapped pairs reflect through the
                    // two diagonals. With xCenter 10.5, imgX is 21 - x, so x 15 maps to 6, both
                    // 4.5 from the centre.
                    final int imgX = MathUtil.round(xCenter*2) - x;
                    final int imgY = MathUtil.round(yCenter*2) - y;
                    final int swappedMirrorX = MathUtil.round(xCenter-yCenter) + y;
                    final int swappedMirrorY = MathUtil.round(yCenter-xCenter) + x;
                    final int swappedX = MathUtil.round(xCenter+yCenter) - y;
                    final int swappedY = MathUtil.round(yCenter+xCenter) - x;
                    
                    int alpha = 0;
                    
                    // Pixels outside the solid band are blended.
                    if (distSquared < minCenterDistSquared || distSquared > maxCenterDistSquared) {
                        // Fringe value from the distance to the centre circle. For radius 10, half
                        // width 1 and borderAlpha 1, distSquared 72 gives about 8.49, so 1.51 - 1
                        // = 0.51 and about 131.
                        final float truncSquaredDist = MathUtil.sqrt(distSquared);
                        final float intensity = truncSquaredDist - radius;
                        alpha = MathUtil.round(255 * (MathUtil.absFloat(intensity) - innerHalfBorderWidth) / borderAlpha);
                    }
                    
                    boolean x1y1, x1y2, x2y1, x2y2;
                    
                    // Plot the point and its mirror images in all eight octants, limited to the arc's angles.
                    x1y1 = plotOctant(1, display, drawable, drawableId, normalizedEnd, normalizedStart, xCenter, yCenter, x, y, fillPos, alphaType, top, alpha);
                    // Octant numbers follow the angle, with octant n spanning n × 45 to (n + 1) ×
                    // 45 degrees. The scanned point lies between 45 and 90 degrees, in octant 1;
                    // its reflection through the vertical axis is in octant 2, its reflection
                    // through the centre in octant 5, and its reflection through the horizontal
                    // axis in octant 6.
                    x1y2 = plotOctant(2, display, drawable, drawableId, normalizedEnd, normalizedStart, xCenter, yCenter, imgX, y, fillPos, alphaType, right, alpha);
                    x2y2 = plotOctant(5, display, drawable, drawableId, normalizedEnd, normalizedStart, xCenter, yCenter, imgX, imgY, fillPos, alphaType, bottom, alpha);
                    x2y1 = plotOctant(6, display, drawable, drawableId, normalizedEnd, normalizedStart, xCenter, yCenter, x, imgY, fillPos, alphaType, left, alpha);
                    
                    // On the diagonal row each swapped image coincides with a direct one. It is
                    // drawn there only when the direct image failed its own octant test; otherwise
                    // the same pixel would be plotted twice.
                    if (y != maxY || !x1y1) {
                        plotOctant(0, display, drawable, drawableId, normalizedEnd, normalizedStart, xCenter, yCenter, swappedX, swappedY, fillPos, alphaType, top, alpha);
                    }
                    if (y != maxY || !x1y2) {
                        plotOctant(3, display, drawable, drawableId, normalizedEnd, normalizedStart, xCenter, yCenter, swappedMirrorX, swappedY, fillPos, alphaType, right, alpha);
                    }
                    if (y != maxY || !x2y2) {
                        plotOctant(4, display, drawable, drawableId, normalizedEnd, normalizedStart, xCenter, yCenter, swappedMirrorX, swappedMirrorY, fillPos, alphaType, bottom, alpha);
                    }
                    if (y != maxY || !x2y1) {
                        plotOctant(7, display, drawable, drawableId, normalizedEnd, normalizedStart, xCenter, yCenter, swappedX, swappedMirrorY, fillPos, alphaType, left, alpha);
                    }
                }
                else if (withinDist) {
                    // We have passed the pixels that we intended to draw.
                    break;
                }
            }
            
            imageY2--;
        }
        
        // With no fringe, the ends get no cap or edge, and only the ring itself is drawn.
        if (borderAlpha <= 0) {
            return;
        }

        // A square box around the end-angle point, reaching the outer half width in each
        // direction. width1End and height1End are its right and bottom edges, not sizes.
        final int x1End = MathUtil.round(xMid-outerHalfBorderWidth);
        final int y1End = MathUtil.round(yMid-outerHalfBorderWidth);
        final int width1End = MathUtil.round(xMid+outerHalfBorderWidth);
        final int height1End = MathUtil.round(yMid+outerHalfBorderWidth);
                        
        // The ends use a single clip flag, set when any of the four image flags is set.
        final boolean termAlphaType = top || right || bottom || left;
        // endPointAlpha picks the treatment of the end-angle point and startPointAlpha that of the
        // start-angle point. Both calls pass normalizedEnd then normalizedStart as the range, in
        // the same order that plotOctant receives them.
        dispatchSectorSegment(display, drawable, drawableId, x1End, y1End, width1End, height1End, xCenter, yCenter, radius, xMid, yMid, midPos, normalizedEnd, normalizedEnd, normalizedStart, innerHalfBorderWidth, innerBoundary, outerBoundary, borderAlpha, lineThicknessCenter, alphaType, termAlphaType, endPointAlpha);
        dispatchSectorSegment(display, drawable, drawableId, MathUtil.round(xMid2-outerHalfBorderWidth), MathUtil.round(yMid2-outerHalfBorderWidth), MathUtil.round(xMid2+outerHalfBorderWidth), MathUtil.round(yMid2+outerHalfBorderWidth), xCenter, yCenter, radius, xMid2, yMid2, endPos, normalizedStart, normalizedEnd, normalizedStart, innerHalfBorderWidth, innerBoundary, outerBoundary, borderAlpha, lineThicknessCenter, alphaType, termAlphaType, startPointAlpha);
    }
    
    /**
     * Draws a ring around an ellipse with radii xRadius and yRadius, with a band borderWidth wide
     * and a borderAlpha fade on each side, as four quadrants. Only the lower-right quadrant is
     * computed, first as vertical solid spans and then as antialiased edges, and each result is
     * mirrored into the other three.
     */
    public static void drawRoundedCorners(OffscreenDisplay display, int liveDrawableIndex, final int borderWidth, final int borderAlpha, final int xCenter, final int yCenter, final int xRadius, final int yRadius) {
        
        Offscreen drawable = display.offscreens[liveDrawableIndex];
        
        PixelBlender.setTarget(drawable);
        
        final float innerHalfBorderWidth = borderWidth / 2f;
        // Truncated to an int for the integer scan box; borderWidth 3 and borderAlpha 2 give 3.
        final int outerHalfBorderWidth = (int)(borderAlpha + innerHalfBorderWidth);
        
        final int xMin = xCenter - xRadius - outerHalfBorderWidth;
        final int xMax = xCenter + xRadius + outerHalfBorderWidth;
        final int yMin = yCenter - yRadius - outerHalfBorderWidth;
        final int yMax = yCenter + yRadius + outerHalfBorderWidth;
        
        if (!display.isRowRangeVisible(drawable, yMin, yMax)) {
            return;
        }
        
        // The box edges are tested exactly. Each flag below then guards the spans and edge pixels
        // of the quadrant it names.
        final boolean outsideLeftClip = xMin < drawable.clipLeft;
        final boolean outsideRightClip = xMax > drawable.clipRight;
        final boolean outsideTopClip = yMin < drawable.clipTop;
        final boolean outsideBottomClip = yMax > drawable.clipBottom;

        final boolean centerAboveClip = yCenter < drawable.clipTop;
        final boolean centerRightClip = xCenter < drawable.clipLeft;
        final boolean centerBelowClip = yCenter > drawable.clipBottom;
        final boolean centerLeftClip = xCenter > drawable.clipRight;
        
        final boolean bottomRight = outsideRightClip || outsideBottomClip || centerAboveClip || centerRightClip;
        final boolean topRight = outsideRightClip || outsideTopClip || centerBelowClip || centerRightClip;
        final boolean topLeft = outsideLeftClip || outsideTopClip || centerBelowClip || centerLeftClip;
        final boolean bottomLeft = outsideLeftClip || outsideBottomClip || centerAboveClip || centerLeftClip;
        
        int imageX = xCenter;
        int imageX2 = xMax;
        
        // Mirrors use 2 × centre − 1 − coordinate, so the axes fall between pixels. With xCenter
        // 50, column 50 maps to 49 and column 53 maps to 46.
        int imageX2R = (xCenter << 1) - 1;
        int imageY2B = (yCenter << 1) - 1;
        
        // minXOuterRadius and minYOuterRadius are the band's outer radii (radius plus half width),
        // and the Inner pair are its inner radii.
        final float minXOuterRadius = xRadius + innerHalfBorderWidth;
        final float minYOuterRadius = yRadius + innerHalfBorderWidth;
        final float minXInnerRadius = xRadius - innerHalfBorderWidth;
        final float minYInnerRadius = yRadius - innerHalfBorderWidth;
        
        // Solid part of the border, drawn as vertical spans.
        for (int x = imageX; x <= imageX2; x++) {
            
            final int xuR = (imageX2R - x);
            
            // Columns beyond the band's outer horizontal reach hold no solid pixels, and every
            // later column lies further out, so the loop stops here.
            if (x > xCenter + minXOuterRadius) {
                break;
            }
            
            final int yT;

            // Past the inner ellipse's horizontal reach, the span starts at the centre row.
            // Otherwise it starts at the first whole row below the inner ellipse, which is why
            // this edge rounds up while the outer edge at yB truncates.
            if (x > xCenter + minXInnerRadius) {
                yT = yCenter;
            }
            else {
                final float y = edgeCoordinate(xCenter, yCenter, minXInnerRadius, minYInnerRadius, x);
                yT = (int)MathUtil.ceil(y);
            }
            
            final int yB = (int)edgeCoordinate(xCenter, yCenter, minXOuterRadius, minYOuterRadius, x);
            // The upper rows come from the same span reflected through the axis between yCenter -
            // 1 and yCenter, so yuT is the span row nearest the centre and yuB is its outermost
            // row.
            final int yuT = imageY2B - yT;
            final int yuB = imageY2B - yB;
            
            // One span per quadrant, each drawn with that quadrant's clip flag.
            display.drawVerticalLine(liveDrawableIndex, x, yT, yB, 0, bottomRight, false);
            display.drawVerticalLine(liveDrawableIndex, x, yuT, yuB, 0, topRight, false);
            display.drawVerticalLine(liveDrawableIndex, xuR, yuT, yuB, 0, topLeft, false);
            display.drawVerticalLine(liveDrawableIndex, xuR, yT, yB, 0, bottomLeft, false);
        }
        
        // Antialiased outer and inner edges.
        for (int x = imageX; x <= imageX2; x++) {
            
            final int xuR = (imageX2R - x);
            
            // drawEdge fades outward from the band's outer edge over borderAlpha, and
            // drawEdgeMirrored fades inward from its inner edge. Both mirror their pixels through
            // xuR and imageY2B.
            drawEdge(display, x, xuR, xCenter, yCenter, minXOuterRadius, minYOuterRadius, minXOuterRadius+borderAlpha, minYOuterRadius+borderAlpha, borderAlpha, drawable, imageX2R, imageY2B, bottomRight, topRight, topLeft, bottomLeft);
            drawEdgeMirrored(display, x, xuR, xCenter, yCenter, minXInnerRadius, minYInnerRadius, minXInnerRadius-borderAlpha, minYInnerRadius-borderAlpha, borderAlpha, drawable, imageX2R, imageY2B, bottomRight, topRight, topLeft, bottomLeft);
        }
    }
    
    /**
     * Draws a filled, antialiased circle.
     * 
     * @param display                   Display owning the off-screens.
     * @param liveDrawableIndex         Off-screen to draw to.
     * @param lineWidth                 Diameter of the fully opaque part.
     * @param radius                    Width of the antialiased fringe around the opaque part.
     * @param xCenter                   Screen x of circle.
     * @param yCenter                   Screen y of circle.
     */
    public static final void drawFilledCircle(OffscreenDisplay display, int liveDrawableIndex, int lineWidth, final int radius, int xCenter, int yCenter) {
        
        // Every pixel in the box is tested, and clipping is always on for both solid and faded
        // pixels. With lineWidth 6 and radius 2, the opaque disc has radius 3, a pixel at distance
        // 4 gets 255 × 0.5 = 127, and pixels at distance 5 or more are skipped.
        Offscreen drawable = display.offscreens[liveDrawableIndex];
        
        PixelBlender.setTarget(drawable);
        
        final float internalRadius = lineWidth / 2f;
        final float outerRadius = radius + internalRadius;
        
        int xMin = MathUtil.floor(xCenter - outerRadius);
        int xMax = (int)MathUtil.ceil(xCenter + outerRadius);
        int yMin = MathUtil.floor(yCenter - outerRadius);
        int yMax = (int)MathUtil.ceil(yCenter + outerRadius);

        
        if (!display.isRowRangeVisible(drawable, yMin, yMax)) {
            return;
        }
        
        final float outerBoundary = MathUtil.squareFloat(outerRadius);
        final float innerBoundary = MathUtil.squareFloat(internalRadius);
        
        // Fill inside
        for (int x = xMin; x <= xMax; x++) {
            
            for (int y = yMin; y <= yMax; y++) {
                
                float distance = MathUtil.distanceSquared(xCenter, yCenter, x, y);
                
                if (distance < innerBoundary) {
                    
                    display.drawPixel((Element) drawable, drawable.id, x, y, drawable.alphaType, true);
                }
                else if (distance >= innerBoundary && distance < outerBoundary) {
                    
                    float raw = MathUtil.sqrt(distance);
                    float truncSquaredAlpha = raw;
                    float fractionalIntensity = (truncSquaredAlpha - internalRadius) / radius;
                    int alpha = (int)(255 * fractionalIntensity);
                    int newAlpha = MathUtil.abs(MathUtil.min(254, alpha));
                    
                    plotPixel(drawable, x, y, newAlpha, true);
                }
            }
        }
    }
    
    /**
     * When clip is false, the pixel is blended with no bounds test; when it is true, all four clip
     * edges count as inside. blend receives 255 minus alpha, so a larger fringe value hands blend
     * a smaller one.
     */
    private static void plotPixel(Offscreen drawable, int x, int y, int alpha, boolean clip) {
        
        if (!clip || (x >= drawable.clipLeft && y >= drawable.clipTop && x <= drawable.clipRight && y <= drawable.clipBottom)) {

            PixelBlender.blend(x, y, 255-alpha);            
        }
    }
    
    /**
     * Plots one mirror image if its octant lies wholly inside the arc, or, for a partly covered
     * octant, if the pixel's angle passes the range test. It returns whether it plotted. The angle
     * uses -y + cy so that it grows counter-clockwise on screen. When startRadius is at least
     * endRadius the range wraps, accepting angles at or below endRadius or at or above
     * startRadius; otherwise it accepts angles between them.
     */
    private static boolean plotOctant(int octant, OffscreenDisplay display, Offscreen drawable, int id, float startRadius, float endRadius, float cx, float cy, int x, int y, int fillPos, int alphaType, boolean clip, int lineAlpha) {
        if (ArcOctants.isFilled(fillPos, octant)) {
            plotPixelOrBlend(display, drawable, id, x, y, alphaType, clip, lineAlpha);
            return true;
        }
        else if (ArcOctants.isPartial(fillPos, octant)) {
            float theta = MathUtil.atan2(-y + cy, x - cx);
            if (startRadius >= endRadius) {
                if (theta <= endRadius || theta >= startRadius) {
                    plotPixelOrBlend(display, drawable, id, x, y, alphaType, clip, lineAlpha);
                    return true;
                }
            }
            else {
                if (theta <= endRadius && theta >= startRadius) {
                    plotPixelOrBlend(display, drawable, id, x, y, alphaType, clip, lineAlpha);
                    return true;
                }
            }
        }
        
        return false;
    }
    
    /**
     * A lineAlpha of 0 or less marks a band pixel, which is drawn solid. Positive values are
     * fringe values passed on to plotPixel.
     */
    private static void plotPixelOrBlend(OffscreenDisplay display, Offscreen drawable, int id, int x, int y, int alphaType, boolean clip, int lineAlpha) {
        if (lineAlpha <= 0) {
            display.drawPixel((Element) drawable, id, x, y, alphaType, clip);
        }
        else {
            plotPixel(drawable, x, y, lineAlpha, clip);
        }
    }
    
    /**
     * Draws the end of an arc: type 1 fills a round cap, type 2 antialiases a radial edge.
     */
    private static void dispatchSectorSegment(OffscreenDisplay display,
                                              Offscreen target, int drawableId,
                                              int sectorXMin, int sectorYMin, int sectorXMax, int sectorYMax,
                                              float cx, float cy, float radius, float xMid, float yMid,
                                              int octant, float angle,
                                              float startRadiusRad, float endRadiusRad,
                                              float innerHalfWidth, float innerBoundary, float outerBoundary,
                                              float borderAlpha, float borderAlphaSquared,
                                              int alphaType, boolean clip, int segmentType) {
        // Any segmentType other than 1 or 2 draws nothing at that end.
        switch (segmentType) {
            case 1:
                fillWedge(display, target, drawableId, sectorXMin, sectorYMin, sectorXMax, sectorYMax, cx, cy, xMid, yMid, octant, startRadiusRad, endRadiusRad, innerHalfWidth, innerBoundary, outerBoundary, borderAlpha, alphaType, clip);
                break;
            case 2:
                drawSectorSegment(display, target, drawableId, sectorXMin, sectorYMin, sectorXMax, sectorYMax, cx, cy, radius, xMid, yMid, octant, angle, startRadiusRad, endRadiusRad, innerHalfWidth, borderAlpha, borderAlphaSquared, alphaType, clip);
                break;
            default:
                break;
        }
    }

    /**
     * Fades pixels around the radial segment that crosses the band at originalAngle, running from
     * radius - displacement to radius + displacement along the ray. A pixel whose
     * segmentDistanceSquared result is below borderAlphaSquared gets 255 × distance / borderAlpha;
     * borderAlpha 2 and distance 1 give 127. Its angle tests are the exact negation of
     * plotOctant's, so only pixels that plotOctant would reject are plotted.
     */
    private static void drawSectorSegment(OffscreenDisplay display, Offscreen target, int drawableId, int sectorXMin, int sectorYMin, int sectorXMax, int sectorYMax, float cx, float cy, float radius, float xMid, float yMid, int octant, float originalAngle, float startRadiusRad, float endRadiusRad, float displacement, float borderAlpha, float borderAlphaSquared, int alphaType, boolean clip) {
        float innerRadius = radius - displacement;
        float outerRadius = radius + displacement;
        float screenXUnit = MathUtil.cos(originalAngle);
        float screenYUnit = -MathUtil.sin(originalAngle);
        float eX1 = cx + innerRadius * screenXUnit;
        float eY1 = cy + innerRadius * screenYUnit;
        float eX2 = cx + outerRadius * screenXUnit;
        float eY2 = cy + outerRadius * screenYUnit;
        for (int x = sectorXMin; x <= sectorXMax; x++) {
            for (int y = sectorYMin; y <= sectorYMax; y++) {
                float fx1 = MathUtil.segmentDistanceSquared(x, y, eX1, eY1, eX2, eY2);
                if (fx1 < borderAlphaSquared) {
                    float theta = MathUtil.atan2(-y + cy, x - cx);
                    if (startRadiusRad >= endRadiusRad) {
                        if (!(theta <= endRadiusRad) && !(theta >= startRadiusRad)) {
                            plotPixel(target, x, y, MathUtil.abs((int)(255 * MathUtil.sqrt(fx1) / borderAlpha)), clip);
                        }
                    }
                    else if (!(theta <= endRadiusRad) || !(theta >= startRadiusRad)) {
                        plotPixel(target, x, y, MathUtil.abs((int)(255 * MathUtil.sqrt(fx1) / borderAlpha)), clip);
                    }
                }
            }
        }
    }

    /**
     * Round cap centred on the end point (xMid, yMid). Pixels within innerHalfWidth are solid, and
     * those out to the outer radius fade as 255 × (distance − innerHalfWidth) / lineThickness,
     * capped at 254; innerHalfWidth 1.5, lineThickness 2 and distance 2.5 give 127. As in
     * drawSectorSegment, only pixels whose angle fails plotOctant's range test are drawn.
     */
    private static void fillWedge(OffscreenDisplay display, Offscreen target, int drawableId, int minX, int minY, int maxX, int maxY, float cx, float cy, float xMid, float yMid, int octant, float startRadiusRad, float endRadiusRad, float innerHalfWidth, float innerBoundary, float outerBoundary, float lineThickness, int alphaType, boolean clip) {
        for (int x = minX; x <= maxX; x++) {
            for (int y = minY; y <= maxY; y++) {
                float fx2 = MathUtil.distanceSquared(x, y, xMid, yMid);
                if (fx2 <= innerBoundary) {
                    float theta = MathUtil.atan2(-y + cy, x - cx);
                    if (startRadiusRad >= endRadiusRad) {
                        if (!(theta <= endRadiusRad) && !(theta >= startRadiusRad)) {
                            display.drawPixel((Element) target, drawableId, x, y, alphaType, clip);
                        }
                    }
                    else if (!(theta <= endRadiusRad) || !(theta >= startRadiusRad)) {
                        display.drawPixel((Element) target, drawableId, x, y, alphaType, clip);
                    }
                }
                else if (fx2 > innerBoundary && fx2 <= outerBoundary) {
                    float theta = MathUtil.atan2(-y + cy, x - cx);
                    if (startRadiusRad >= endRadiusRad) {
                        if (!(theta <= endRadiusRad) && !(theta >= startRadiusRad)) {
                            int alpha = (int)(255 * (MathUtil.sqrt(fx2) - innerHalfWidth) / lineThickness);
                            plotPixel(target, x, y, MathUtil.abs(MathUtil.min(254, alpha)), clip);
                        }
                    }
                    else if (!(theta <= endRadiusRad) || !(theta >= startRadiusRad)) {
                        int alpha = (int)(255 * (MathUtil.sqrt(fx2) - innerHalfWidth) / lineThickness);
                        plotPixel(target, x, y, MathUtil.abs(MathUtil.min(254, alpha)), clip);
                    }
                }
            }
        }
    }
    
    /**
     * Fades the outer side of the band in one column x of the lower-right quadrant and mirrors
     * each pixel. The rows run from the first whole row below the band's outer ellipse to the last
     * row inside the ellipse borderAlpha further out. For each row, the ellipse at one of
     * alphaCount evenly spaced offsets that passes horizontally closest to x sets the value: level
     * n gives 255 × n / alphaCount, capped at 254.
     */
    private static final void drawEdge(OffscreenDisplay display, int x, int xuR, int xCenter, int yCenter, float maxXOuterRadius, float maxYOuterRadius, float maxXInnerRadius, float maxYInnerRadius, int borderAlpha, Offscreen drawable, int imageX2R, int imageY2T, boolean bottomRight, boolean topRight, boolean topLeft, boolean bottomLeft) {
        
        if (x > xCenter + maxXInnerRadius) {
            return;
        }
        
        int bestAlphaNo = -1;
        
        final int dupeTimes = 1;
        // The number of levels is borderAlpha squared, doubled, and at most 255. borderAlpha 2
        // gives 8 levels a quarter pixel apart, and a row whose best level is 3 gets 255 × 3 / 8 =
        // 95.
        final int alphaCount = MathUtil.min(MathUtil.square(borderAlpha) << dupeTimes, 255);
        final float alphaLevelStep = borderAlpha / (alphaCount * 1f);
        
        final int minY;
        
        if (x <= xCenter + maxXOuterRadius) {
            minY = (int)MathUtil.ceil(edgeCoordinate(xCenter, yCenter, maxXOuterRadius, maxYOuterRadius, x));
        }
        else {
            minY = yCenter;
        }
        
        final int maxY = (int)edgeCoordinate(xCenter, yCenter, maxXInnerRadius, maxYInnerRadius, x);
        
        // Every row tries every level, so each pixel costs alphaCount square roots. The nearest
        // ellipse wins, and a tie keeps the lower level because the comparison is strict.
        for (int y = minY; y <= maxY; y++) {
            
            float best = Float.MAX_VALUE;
            
            // Find the alpha step whose edge lies closest to this pixel.
            for (int yn = 0; yn < alphaCount; yn++) {
                float yd = alphaLevelStep * yn;
                float alphaX = edgeCoordinateAlt(xCenter, yCenter, maxXOuterRadius+yd, maxYOuterRadius+yd, y);
                float trunc = MathUtil.absFloat(x - alphaX);
                if (trunc < best) {
                    best = trunc;
                    bestAlphaNo = yn;
                }
            }
            
            // yuT reflects the row into the upper half and xuR reflects the column into the left
            // half.
            final int yuT = imageY2T - y;
            final float fuA = (alphaLevelStep * bestAlphaNo) / borderAlpha;
            final float fuA2 = MathUtil.absFloat(fuA);
            final int rawAlpha = (int)(255 * fuA2);
            final int newAlpha = MathUtil.abs(MathUtil.min(254, rawAlpha));
            
            plotPixel(drawable, x, y, newAlpha, bottomRight);
            plotPixel(drawable, x, yuT, newAlpha, topRight);
            plotPixel(drawable, xuR, yuT, newAlpha, topLeft);
            plotPixel(drawable, xuR, y, newAlpha, bottomLeft);
        }
    }
    
    /**
     * Inward counterpart of drawEdge. The rows run from the ellipse borderAlpha inside the band,
     * truncated, to the first whole row at or past the band's inner ellipse. The levels step
     * inward from the inner edge, with level n again giving 255 × n / alphaCount, capped at 254;
     * the count is borderAlpha squared, doubled.
     */
    private static final void drawEdgeMirrored(OffscreenDisplay display, int x, int xuR, int xCenter, int yCenter, float maxXInnerRadius, float maxYInnerRadius, float maxXOuterRadius, float maxYOuterRadius, int borderAlpha, Offscreen drawable, int imageX2R, int imageY2T, boolean bottomRight, boolean topRight, boolean topLeft, boolean bottomLeft) {
        
        if (x > xCenter + maxXInnerRadius) {
            return;
        }
        
        int bestAlphaNo = -1;
        
        final int dupeTimes = 1;
        final int alphaCount = MathUtil.square(borderAlpha) << dupeTimes;
        final float alphaLevelStep = borderAlpha / (alphaCount * 1f);
        
        final int maxY = (int)MathUtil.ceil(edgeCoordinate(xCenter, yCenter, maxXInnerRadius, maxYInnerRadius, x));
        final int minY;
        
        if (x <= xCenter + maxXOuterRadius) {
            final float y = edgeCoordinate(xCenter, yCenter, maxXOuterRadius, maxYOuterRadius, x);
            minY = (int)y;
        }
        else {
            minY = yCenter;
        }
        
        for (int y = minY; y <= maxY; y++) {
            
            float best = Float.MAX_VALUE;
            
            // Find the alpha step whose edge lies closest to this pixel.
            for (int yn = 0; yn < alphaCount; yn++) {
                float yd = alphaLevelStep * yn;
                float alphaX = edgeCoordinateAlt(xCenter, yCenter, maxXInnerRadius-yd, maxYInnerRadius-yd, y);
                float trunc = MathUtil.absFloat(x - alphaX);
                if (trunc < best) {
                    best = trunc;
                    bestAlphaNo = yn;
                }
            }
            
            final int yuT = imageY2T - y;
            final float fuA = (alphaLevelStep * bestAlphaNo) / borderAlpha;
            final float fuA2 = MathUtil.absFloat(fuA);
            final int rawAlpha = (int)(255 * fuA2);
            final int newAlpha = MathUtil.abs(MathUtil.min(254, rawAlpha));
            
            plotPixel(drawable, x, y, newAlpha, bottomRight);
            plotPixel(drawable, x, yuT, newAlpha, topRight);
            plotPixel(drawable, xuR, yuT, newAlpha, topLeft);
            plotPixel(drawable, xuR, y, newAlpha, bottomLeft);
        }
    }
    
    /** Y coordinate of the ellipse edge at the given x. */
    private static float edgeCoordinate(int xCenter, int yCenter, float xRadius, float yRadius, int x) {
        // Lower half of the ellipse: yCenter + yRadius × sqrt(1 − dx² / xRadius²). With xRadius 5,
        // yRadius 3 and x three right of centre, 1 − 9/25 = 0.64, which times 9 is 5.76, giving
        // yCenter + 2.4. Every caller first checks x against the centre plus the radius, keeping
        // the root's argument non-negative.
        return MathUtil.sqrt((1.0f - MathUtil.square(x - xCenter) / MathUtil.squareFloat(xRadius)) * MathUtil.squareFloat(yRadius)) + yCenter;
    }
    
    /** X coordinate of the ellipse edge at the given y. */
    private static float edgeCoordinateAlt(int xCenter, int yCenter, float xRadius, float yRadius, int y) {
        // Right half of the ellipse: xCenter + xRadius × sqrt(1 − dy² / yRadius²). The edge
        // searches use it to find where each level's ellipse crosses a given row.
        return MathUtil.sqrt((1.0f - MathUtil.square(y - yCenter) / MathUtil.squareFloat(yRadius)) * MathUtil.squareFloat(xRadius)) + xCenter;
    }
}
