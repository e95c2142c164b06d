/*
 * Rasterises anti-aliased thick shapes onto a Surface taken from the display's offscreens array:
 * round-ended lines, circular rings, arcs with round caps, elliptical outlines and filled discs.
 * Each public method selects the surface in ColorMapper and asks clipDirtyRows about the shape's
 * row span, returning at once if that call yields false. Pixels are classed by distance from the
 * shape's centre line or edge: within half the width they get the full colour, and within a
 * further offsScale pixels they get a fading value through drawAlphaPixel. Symmetric shapes scan
 * one octant or quadrant and mirror every hit, with per-quadrant flags telling each pixel call
 * whether to check clip bounds. drawThickLine reuses one lazily created DistanceGrid and
 * PixelRegion across calls.
 */
package com.fenreren.drawing.shapes;

import com.pelreRix.selroTra.MathUtil;
import com.pelreRix.selroTra.OffscreenDisplay;
import com.pelreRix.selroTra.Surface;
import com.pelreRix.selroTra.pelreRix.ColorMapper;
import com.fenreren.drawing.shapes.geometry.DistanceGrid;
import com.fenreren.drawing.shapes.geometry.PixelRegion;
import com.fenreren.drawing.shapes.geometry.SectorMask;

/**
 * Holds only static methods plus two scratch objects kept in static fields; no instance state is
 * involved.
 */
public class ThickShapeRenderer{

/**
 * Draws a segment with half-width offsWidth/2 and round ends, faded over offsScale more pixels.
 * Exactly horizontal and vertical segments are scanned directly; any other slope, and a segment of
 * one point, goes through DistanceGrid.
 */
public static void drawThickLine(OffscreenDisplay d, int offId, int offsWidth, int offsScale, int x0, int y0, int x1, int y1){
	Surface offs = d.offscreens[offId];
	int offscreenId = offs.offscreenId;
	// The end-point rows widened by the stroke and crown are checked first, before any setup;
	// the check after the setup below repeats it with the same box.
	if (!d.clipDirtyRows(offs, (int)(MathUtil.min(y0, y1)-(offsScale+offsWidth/2f)), (int)(MathUtil.max(y0, y1)+(offsScale+offsWidth/2f))+1)) {
		return;
	}
	// Done once per shape, before any pixel is mapped through ColorMapper.map for this surface.
	ColorMapper.select(offs);
	// r is the solid radius and R adds the fade band; for offsWidth 5 and offsScale 2, r is 2.5
	// and R is 4.5.
	float r = 1*offsWidth/2f;
	float R = offsScale+r;
	boolean clipped = false;
	int minX = (int)MathUtil.min(x0-R,x1-R);
	int maxX = (int)MathUtil.max(x0+R,x1+R)+1;
	int minY = (int)MathUtil.min(y0-R,y1-R);
	int maxY = (int)MathUtil.max(y0+R,y1+R)+1;
	if (!d.clipDirtyRows(offs,minY,maxY)) {
		return;
	}

	// Only when the padded box leaves the clip rectangle are per-pixel bounds checks requested
	// from the pixel calls.
	if (minX < offs.clipLeft || maxX > offs.clipRight || minY < offs.clipTop || maxY > offs.clipBottom) {
		clipped = true;
	}

	// Order the end points from left to right.
	if (x0 > x1) {
		// Swaps both coordinates so x0 <= x1; the y order can then be either way.
		int t=x0; x0=x1; x1=t;
		t=y0; y0=y1; y1=t;
	}

	// Horizontal line.
	if(MathUtil.abs(y0-y1) <= 0.05 && x0 != x1) {
		if (x0 > x1) {
			int t1 = x0;
			x0 = x1;
			x1 = t1;
		}

		for (int py=(int)(y0-R); py<=y0+R; py++) {
			for (int x = (int)(x0-R); x<=x1+R; x++) {
				float dist;
				// Columns before x0 or after x1 measure to the nearest end point, which rounds the
				// ends; columns between measure only the row offset.
				if (x < x0) {
					dist = MathUtil.sqrt((float)(MathUtil.square(x0-x)+MathUtil.square(y0-py)));
				} else if (x > x1) {
					dist = MathUtil.sqrt((float)(MathUtil.square(x1-x)+MathUtil.square(y1-py)));
				} else {
					dist = MathUtil.abs(y0-py);
				}
				// In the fade band alpha grows with distance: r 2, offsScale 2, dist 3 gives
				// 255*0.5 = 127, so 128 reaches ColorMapper.map.
				if (dist < r) {
					// INSIDE !
					d.drawObjectRect(offs, offscreenId, x, py, offs.color,clipped);
				}
				else if (dist >= r && dist < R) {
					// INSIDE crown
					drawAlphaPixel(d, offs, offscreenId, x,py, MathUtil.min(0xFE,MathUtil.abs((int)(255*((dist-r)/offsScale)))), clipped);
				}

			}
		}
		return;
	}
	// Vertical line.
	if(MathUtil.abs(x0-x1)<=0.05 && y0 != y1) {
		// Here x0 equals x1, so t is the column of the whole segment.
		int t = x1;
		if (y0 > y1) {
			int t1 = y0;
			y0 = y1;
			y1 = t1;
		}

		for (int px=(int)(t-R); px<=t+R; px++) {
			for (int py = (int)(y0-R); py<=y1+R; py++) {
				float dist;
				// Rows above y0 or below y1 measure to the matching end point, giving the round
				// ends as in the horizontal case.
				if (py < y0) {
					dist = MathUtil.sqrt((float)(MathUtil.square(t-px)+MathUtil.square(y0-py)));
				} else if (py > y1) {
					dist = MathUtil.sqrt((float)(MathUtil.square(x1-px)+MathUtil.square(y1-py)));
				} else {
					dist = MathUtil.abs(t-px);
				}
				if (dist < r) {
					// INSIDE !
					d.drawObjectRect(offs, offscreenId, px, py, offs.color,clipped);
				}
				else if (dist >= r && dist < R) {
					// INSIDE crown
					drawAlphaPixel(d, offs, offscreenId, px,py, MathUtil.min(0xFE,MathUtil.abs((int)(255*((dist-r)/offsScale)))), clipped);
				}

			}
		}
		return;
	}

	DistanceGrid grid = getGrid();
	PixelRegion region = getRegion();
	// The shared grid is reinitialised with this segment before fill writes the covered area into
	// region.
	grid.init(x0, y0, x1, y1, offsScale, offsWidth);
	grid.fill(region);

	// Squared radii, compared against squared distances.
	float clipRadiusF = MathUtil.square(R);
	float in2R = MathUtil.square(r);
	// H is the grid's thickness value; lenHI is half of it rounded, so H 6 scans three rows either
	// side of the centre row.
	float H = grid.getThickness();
	float lenHF = H / 2;

	int lenHI = MathUtil.round(lenHF);

	// Row limits padded by the full width and fade, used to clamp each column's scan.
	int top = region.getTop() - offsWidth - offsScale;
	int bot = region.getBottom() + offsWidth + offsScale;

	int rDash = (int)(region.getRight()+R)+1;

	// dy walks columns here, from R left of the region to R past its right edge.
	for (int dy =(int)(region.getLeft()-R); dy<=rDash; dy++) {
		// z is the centre row at this column; z 10.4 with lenHI 3 scans rows 7 to 13 before
		// clamping to top and bot.
		float z = grid.centerYAt(dy);
		float ym = MathUtil.round(z)-lenHI;
		float yM = MathUtil.round(z)+lenHI;
		int iYm = MathUtil.max((int)ym,top);
		int iym = MathUtil.min((int)yM,bot);

		for (int y = iYm; y<=iym; y++) {
			float dist = grid.distanceAt(dy,y);
			if (dist < in2R) {
				d.drawObjectRect(offs, offscreenId, dy, y, offs.color, clipped);
			}
			else if (dist >= in2R && dist < clipRadiusF) {
				// The squared distance is rooted again so the fade stays linear in distance, as in
				// the straight cases.
				drawAlphaPixel(d, offs, offscreenId, dy,y, MathUtil.abs(MathUtil.min(0xFE,(int)(255*((MathUtil.sqrt(dist)-r)/offsScale)))), clipped);
			}
		}
	}
}


/**
 * Draws a circle outline of radius r about (cx,cy): solid within offsWidth/2 of the radius and
 * fading over offsScale beyond both edges.
 */
public static void drawRing(OffscreenDisplay d, int offId, int offsWidth, int offsScale, int cx, int cy, int r){

	Surface offs = d.offscreens[offId];

	int offscreenId = offs.offscreenId;

	int color = offs.color;

	ColorMapper.select(offs);

	float W2 = offsWidth/2f;

	// Padding from radius to the outer end of the fade, truncated to whole pixels.
	int fullSize = (int)(offsScale+W2);

	int clipL = cx - r - fullSize;

	int clipR = cx + r + fullSize;

	int clipT = cy - r - fullSize;

	int clipB = cy + r + fullSize;

	if (!d.clipDirtyRows(offs, clipT, clipB)) {
		return;
	}

	// The partial flags test the box sides widened by one pixel: partialTop the left side,
	// partialBottom the right, partialLeft the top, partialRight the bottom. The next four test
	// whether the centre lies beyond a clip edge.
	boolean partialTop    = (clipL-1) < offs.clipLeft;

	boolean partialBottom = (clipR+1) > offs.clipRight;

	boolean partialLeft   = (clipT-1) < offs.clipTop;

	boolean partialRight  = (clipB+1) > offs.clipBottom;

	boolean col180     = cy < offs.clipTop;

	boolean row180  = cx < offs.clipLeft;

	boolean rightOfClipped = cy > offs.clipBottom;

	boolean belowClipped = cx > offs.clipRight;

	// Each quadrant flag joins the two box sides that quadrant reaches with two centre tests;
	// quart4Clipped, used for the upper-right copies, joins the right and top sides.
	boolean quart4Clipped = partialBottom || partialLeft || rightOfClipped || row180;

	boolean quart1Clipped = partialBottom || col180 || partialRight || row180;

	boolean quart2Clipped = partialTop || col180 || partialRight || belowClipped;

	boolean quart3Clipped = partialTop || partialLeft || rightOfClipped || belowClipped;

	// The scan covers the octant from straight up to 45 degrees up-right: endY starts at cy and
	// drops one row per column, following the diagonal.
	int startX = cx;
	int endX = clipR;

	int startY = clipT;
	int endY = cy;

	float Rm = r-W2;

	float R = r+W2;

	// Equals r; kept as a float for the fade formula.
	float origin_dist = MathUtil.distance(cx,cy,cx+r,cy);

	// Squared distances of the ring borders and of the anti-aliased crowns.
	float sqrtMin = MathUtil.squaredDistance(cx,cy,cx+Rm,cy);

	float sqrtMax = MathUtil.squaredDistance(cx,cy,cx+R,cy);

	float sqrtMinExt = MathUtil.squaredDistance(cx,cy,cx+Rm-offsScale,cy);

	float sqrtMaxExt = MathUtil.squaredDistance(cx,cy,cx+R+offsScale,cy);

	// The right-hand copies are shifted one column by polyA and the lower copies one row by polyB.
	int polyA = 1;
	int polyB = 1;

	// Scan one octant; every pixel found is mirrored into the other octants.
	for (int dx=startX;dx<=endX;dx++) {

		// lastY is this column's diagonal row, where a pixel and its swapped copy coincide.
		int lastY = endY;
		boolean alpha = false;

		for (int dy=startY;dy<=endY;dy++) {
			// Calculate distance.
			float sqrtDist = MathUtil.squaredDistance(cx,cy,dx,dy);

			// Pixel inside.
			if (sqrtDist >= sqrtMin && sqrtDist <= sqrtMax) {
				int relX = dx-cx;
				int relY = dy-cy;
				int negX = -relX;
				int negY = -relY;

				// Fill octants.
				d.drawObjectRect(offs, offscreenId, cx+relX+polyA, cy+relY, color, quart4Clipped);
				d.drawObjectRect(offs, offscreenId, cx+relX+polyA, cy+negY+polyB, color, quart1Clipped);
				d.drawObjectRect(offs, offscreenId, cx+negX, cy+negY+polyB, color, quart2Clipped);
				d.drawObjectRect(offs, offscreenId, cx+negX, cy+relY, color, quart3Clipped);

				// Skipping the swapped copies on the diagonal stops the same pixel being plotted
				// twice.
				if (dy != lastY) {
					d.drawObjectRect(offs, offscreenId, cx+negY+polyA, cy+negX, color, quart4Clipped);
					d.drawObjectRect(offs, offscreenId, cx+negY+polyA, cy+relX+polyB, color, quart1Clipped);
					d.drawObjectRect(offs, offscreenId, cx+relY, cy+relX+polyB, color, quart2Clipped);
					d.drawObjectRect(offs, offscreenId, cx+relY, cy+negX, color, quart3Clipped);
				}
			}
			// Alpha region.
			else if ((sqrtDist >= sqrtMinExt && sqrtDist <= sqrtMin) || (sqrtDist <= sqrtMaxExt && sqrtDist >= sqrtMax)) {
				// The first fade pixel of a column becomes the start row for the next column,
				// cutting the rows scanned above the ring.
				if (!alpha) startY = dy;
				alpha=true;

				// Distance to radius.
				float dr = MathUtil.abs(MathUtil.sqrt(sqrtDist)-origin_dist)-W2;

				// Map to alpha range.
				float a1 = 255*(dr/offsScale);

				int alphaColor = MathUtil.abs(MathUtil.min(0xFE,(int)a1));

				int relX = dx-cx;
				int relY = dy-cy;
				int negX = -relX;
				int negY = -relY;

				// Fill octants.
				drawAlphaPixel(d, offs, offscreenId, cx+relX+polyA, cy+relY, alphaColor, quart4Clipped);
				drawAlphaPixel(d, offs, offscreenId, cx+relX+polyA, cy+negY+polyB, alphaColor, quart1Clipped);
				drawAlphaPixel(d, offs, offscreenId, cx+negX, cy+negY+polyB, alphaColor, quart2Clipped);
				drawAlphaPixel(d, offs, offscreenId, cx+negX, cy+relY, alphaColor, quart3Clipped);

				if (dy != lastY) {
					drawAlphaPixel(d, offs, offscreenId, cx+negY+polyA, cy+negX, alphaColor, quart4Clipped);
					drawAlphaPixel(d, offs, offscreenId, cx+negY+polyA, cy+relX+polyB, alphaColor, quart1Clipped);
					drawAlphaPixel(d, offs, offscreenId, cx+relY, cy+relX+polyB, alphaColor, quart2Clipped);
					drawAlphaPixel(d, offs, offscreenId, cx+relY, cy+negX, alphaColor, quart3Clipped);
				}
			}
			// Past the ring in this column.
			else if (alpha) {
				break;
			}
		}

		endY--;
	}
}


/**
 * Draws the part of a ring between two angles in degrees, sharing drawRing's octant scan, then
 * adds a round cap at each end point.
 */
public static void drawArc(OffscreenDisplay d, int offId, int offsWidth, int offsScale, int x, int y, int r, int startAng, int endAng){

	Surface offs = d.offscreens[offId];

	int offscreenId = offs.offscreenId;

	int c = offs.color;

	ColorMapper.select(offs);

	float W2= offsWidth / 2f;

	// Squared half-width, used as the solid radius of each cap; fullRadiusP is the squared cap
	// radius including the fade.
	float in2R = MathUtil.square(W2);

	int fullRadius = (int) (offsScale + W2);

	int fullRadiusP = MathUtil.square(fullRadius);

	int clipL = x - r - fullRadius;

	int clipR = x + r + fullRadius;

	int clipT = y - r - fullRadius;

	int clipB = y + r + fullRadius;

	if (!d.clipDirtyRows(offs, clipT, clipB)) {
		return;
	}

	boolean partialTop    = (clipL-1) < offs.clipLeft;

	boolean partialBottom = (clipR+1) > offs.clipRight;

	boolean partialLeft   = (clipT-1) < offs.clipTop;

	boolean partialRight  = (clipB+1) > offs.clipBottom;

	boolean col180     = y < offs.clipTop;

	boolean row180  = x < offs.clipLeft;

	boolean rightOfClipped = y > offs.clipBottom;

	boolean belowClipped = x > offs.clipRight;

	// Same joining of side and centre tests as in drawRing; p1 serves the upper-right octants 0
	// and 1.
	boolean p1 = partialBottom || partialLeft || rightOfClipped || row180;

	boolean p2 = partialTop || partialLeft || rightOfClipped || belowClipped;

	boolean p3 = partialTop || col180 || partialRight || belowClipped;

	boolean p4 = partialBottom || col180 || partialRight || row180;

	float Rm = r-W2;

	float rF = r+W2;

	float originDist = MathUtil.distance(x,y,x+r,y);

	float sdm1 = MathUtil.squaredDistance(x,y,x+Rm,y);

	float sdM1 = MathUtil.squaredDistance(x,y,x+rF,y);

	float sdm2 = MathUtil.squaredDistance(x,y,x+Rm-offsScale,y);

	float sdM2 = MathUtil.squaredDistance(x,y,x+rF+offsScale,y);

	// The point at endAng is stored in the startAng* variables and the point at startAng in the
	// endAng* variables; every later test keeps this pairing.
	float startAngR = MathUtil.toRadians(endAng);

	float endAngR = MathUtil.toRadians(startAng);

	// End points of the arc on the circle.
	int startAngEndX = MathUtil.round(x + r*MathUtil.cos(startAngR));

	int endAngStartX = MathUtil.round(x + r*MathUtil.cos(endAngR));

	// Sine is negated because rows grow downward while angles run counter-clockwise.
	int startAngEndY = MathUtil.round(y + r*-MathUtil.sin(startAngR));

	int endAngStartY = MathUtil.round(y + r*-MathUtil.sin(endAngR));

	// Angles are taken again from the rounded end points so the per-pixel tests match where the
	// caps are placed.
	float startAngF = MathUtil.atan2(-startAngEndY+y,startAngEndX-x);

	float endAngF = MathUtil.atan2(-endAngStartY+y,endAngStartX-x);

	// atan2 gives 0 only for a point on the positive x axis; such an end is turned into a full
	// turn, so a start of 0 degrees acts as 360.
	if(endAngF<=startAngF && endAngF==0) {
		endAngF = (float) Math.PI*2;
	}

	float angOffset=0.01f;

	// An angle on an octant boundary is nudged by 0.01 rad, startAngF upward and endAngF downward.
	if(endAng%45==0){
		startAngF += angOffset;
	}
	if(startAng%45==0){
		endAngF -= angOffset;
	}

	float startAngNorm = MathUtil.normalizeAngle(startAngF);

	float endAngNorm  = MathUtil.normalizeAngle(endAngF);

	int endAngS = startAng==0?360:startAng;

	// Octants count 45-degree sectors counter-clockwise from the positive x axis; endAng 100 gives
	// 2, and startAng 120 gives (164/45)-1 = 2, so deadEnd holds.
	int startAngOct = endAng/45;

	int endAngOct = ((endAngS+44)/45)-1;

	boolean deadEnd = startAngOct==endAngOct;

	int sdd = SectorMask.sectorIndex(x,y,endAng,startAng);

	int xP1 = 1;

	int yP1 = 1;

	int ylg = y;

	for(int xlg=x; xlg<=clipR; xlg++) {

		int lastY = ylg;
		boolean alpha = false;
		for(int ylo=clipT;ylo<=ylg; ylo++) {
			float sd1 = MathUtil.squaredDistance(x,y,xlg,ylo);

			if (sd1 > sdm1 && sd1 < sdM1) {
				int relX = xlg-x;
				int relY = ylo-y;
				int negX = -relX;
				int negY = -relY;

				// Fill octants.
				plotAngleSolid(1, d, offs, offscreenId, startAngNorm, endAngNorm, x, y, x+relX+xP1, y+relY, sdd, c, p1);
				plotAngleSolid(2, d, offs, offscreenId, startAngNorm, endAngNorm, x, y, x+negX, y+relY, sdd, c, p2);
				plotAngleSolid(5, d, offs, offscreenId, startAngNorm, endAngNorm, x, y, x+negX, y+negY+yP1, sdd, c, p3);
				plotAngleSolid(6, d, offs, offscreenId, startAngNorm, endAngNorm, x, y, x+relX+xP1, y+negY+yP1, sdd, c, p4);
				// When both ends share one octant the diagonal copies are drawn too, each passing
				// its own angle test.
				if (deadEnd || ylo != lastY) {
					plotAngleSolid(0, d, offs, offscreenId, startAngNorm, endAngNorm, x, y, x+negY+xP1, y+negX, sdd, c, p1);
					plotAngleSolid(3, d, offs, offscreenId, startAngNorm, endAngNorm, x, y, x+relY, y+negX, sdd, c, p2);
					plotAngleSolid(4, d, offs, offscreenId, startAngNorm, endAngNorm, x, y, x+relY, y+relX+yP1, sdd, c, p3);
					plotAngleSolid(7, d, offs, offscreenId, startAngNorm, endAngNorm, x, y, x+negY+xP1, y+relX+yP1, sdd, c, p4);
				}
			}
			else if ((sd1 >= sdm2 && sd1 <= sdm1) || (sd1 <= sdM2 && sd1 >= sdM1)) {
				// clipT doubles as the running start row, as startY does in drawRing.
				if (!alpha) clipT = ylo;
				float dr = MathUtil.abs(MathUtil.sqrt(sd1)-originDist)-W2;
				float a1 = (255*(dr/offsScale));
				int alphaColor = MathUtil.abs(MathUtil.min(0xFE,(int)a1));
				alpha = true;
				int relX = xlg-x;
				int relY = ylo-y;
				int negX = -relX;
				int negY = -relY;

				// Fill octants.
				plotAngleAlpha(1, d, offs, offscreenId, startAngNorm, endAngNorm, x, y, x+relX+xP1, y+relY, sdd, alphaColor, p1);
				plotAngleAlpha(2, d, offs, offscreenId, startAngNorm, endAngNorm, x, y, x+negX, y+relY, sdd, alphaColor, p2);
				plotAngleAlpha(5, d, offs, offscreenId, startAngNorm, endAngNorm, x, y, x+negX, y+negY+yP1, sdd, alphaColor, p3);
				plotAngleAlpha(6, d, offs, offscreenId, startAngNorm, endAngNorm, x, y, x+relX+xP1, y+negY+yP1, sdd, alphaColor, p4);
				if (ylo != lastY) {
					plotAngleAlpha(0, d, offs, offscreenId, startAngNorm, endAngNorm, x, y, x+negY+xP1, y+negX, sdd, alphaColor, p1);
					plotAngleAlpha(3, d, offs, offscreenId, startAngNorm, endAngNorm, x, y, x+relY, y+negX, sdd, alphaColor, p2);
					plotAngleAlpha(4, d, offs, offscreenId, startAngNorm, endAngNorm, x, y, x+relY, y+relX+yP1, sdd, alphaColor, p3);
					plotAngleAlpha(7, d, offs, offscreenId, startAngNorm, endAngNorm, x, y, x+negY+xP1, y+relX+yP1, sdd, alphaColor, p4);
				}
			}
			// Pixel Outside.
			else if (alpha) {
				break;
			}
		}
		ylg--;
	}

	// A cap may fall in any quadrant, so it checks bounds if any quadrant flag is set.
	boolean cornersClipped = p1 || p2 || p3 || p4;

	// Round caps at both ends of the arc.
	drawArcCap(d, offs, offscreenId, startAngEndX-fullRadius, startAngEndY-fullRadius, MathUtil.round(startAngEndX+fullRadius), MathUtil.round(startAngEndY+fullRadius), x, y, startAngEndX, startAngEndY, startAngOct, startAngNorm, endAngNorm, W2, in2R, fullRadiusP, offsScale, c, cornersClipped);
	drawArcCap(d, offs, offscreenId, endAngStartX-fullRadius, endAngStartY-fullRadius, MathUtil.round(endAngStartX+fullRadius), MathUtil.round(endAngStartY+fullRadius), x, y, endAngStartX, endAngStartY, endAngOct, startAngNorm, endAngNorm, W2, in2R, fullRadiusP, offsScale, c, cornersClipped);
}


/**
 * Draws an elliptical outline with semi-axes w and h about (x,y), solid across offsWidth and faded
 * over offsScale on both edges.
 */
public static void drawRoundRect(OffscreenDisplay d, int offId, int offsWidth, int offsScale, int x, int y, int w, int h){
	Surface offs = d.offscreens[offId];

	ColorMapper.select(offs);

	float in2W= offsWidth / 2f;

	int clipL = x -w -(int)(offsScale+in2W);

	int clipR = x +w +(int)(offsScale+in2W);

	int clipT = y -h -(int)(offsScale+in2W);

	int clipB = y +h +(int)(offsScale+in2W);

	if (!d.clipDirtyRows(offs, clipT, clipB)) {
		return;
	}

	// As in drawRing, partialTop tests the left side, partialBottom the right, partialLeft the top
	// and partialRight the bottom.
	boolean partialTop    = clipL < offs.clipLeft;

	boolean partialBottom = clipR > offs.clipRight;

	boolean partialLeft   = clipT < offs.clipTop;

	boolean partialRight  = clipB > offs.clipBottom;

	boolean col180     = y < offs.clipTop;

	boolean row180  = x < offs.clipLeft;

	boolean rightOfClipped = y > offs.clipBottom;

	boolean belowClipped = x > offs.clipRight;

	boolean p1 = partialBottom || partialRight || col180 || row180;

	boolean p2 = partialBottom || partialLeft || rightOfClipped || row180;

	boolean p3 = partialTop || partialLeft || rightOfClipped || belowClipped;

	boolean p4 = partialTop || partialRight || col180 || belowClipped;

	// Mirror bases for the left and top halves.
	int yLlx= (x<<1)-1;
	int yLlxy= (y<<1)-1;

	// Outer radii.
	float rdmo = w+in2W;
	float rdpo = h+in2W;
	// Inner radii.
	float ricF = w-in2W;
	float rdF =  h-in2W;

	// Solid part: one vertical run per column between the inner and outer edge.
	for (int ix = x; ix<=clipR && !(ix > x+rdmo); ix++) {
		// Past the inner ellipse's x extent there is no inner edge, so the run starts at the
		// centre row.
		int eaxdX = ix <= x+ricF ? (int)MathUtil.ceil(edgeX(x,y,ricF,rdF,ix)) : y;
		int ixpdx = (int)edgeX(x,y,rdmo,rdpo,ix);
		int mirrorX = yLlx - ix;
		int yLlxmd = yLlxy - eaxdX;
		int yLlxpd = yLlxy - ixpdx;

		d.drawRectPoints(offId,ix,eaxdX,ixpdx,0,p1,false);
		d.drawRectPoints(offId,ix,yLlxmd,yLlxpd,0,p2,false);
		d.drawRectPoints(offId,mirrorX,yLlxmd,yLlxpd,0,p3,false);
		d.drawRectPoints(offId,mirrorX,eaxdX,ixpdx,0,p4,false);
	}

	// Anti-aliased outer and inner edges.
	for (int ix = x; ix<=clipR; ix++) {
		int mirrorX = yLlx - ix;
		fillCornerA(d,ix,mirrorX,x,y,rdmo,rdpo,rdmo+offsScale,rdpo+offsScale,offsScale,offs,yLlx,yLlxy,p1,p2,p3,p4);
		fillCornerB(d,ix,mirrorX,x,y,ricF,rdF,ricF-offsScale,rdF-offsScale,offsScale,offs,yLlx,yLlxy,p1,p2,p3,p4);
	}
}


/**
 * Fills a disc of diameter offsWidth about (cx,cy), faded over offsScale pixels; every pixel call
 * checks clip bounds.
 */
public static final void fillCircle(OffscreenDisplay d, int offId, int offsWidth, int offsScale, int cx, int cy){

	Surface offs = d.offscreens[offId];

	ColorMapper.select(offs);

	float r = offsWidth / 2f;

	float R=r+offsScale;

	int clipL = MathUtil.floor(cx - R);

	int clipR = (int)MathUtil.ceil(cx + R);

	int clipT = MathUtil.floor(cy - R);

	int clipB = (int)MathUtil.ceil(cy + R);

	if (!d.clipDirtyRows(offs, clipT, clipB)) {
		return;
	}

	// rF is the squared outer radius R and RF the squared solid radius r.
	float rF = MathUtil.square(R);

	float RF = MathUtil.square(r);

	float sdCenter;

	for(int x=clipL; x<=clipR; x++){
		for(int y=clipT; y<=clipB; y++){
			// Squared pixel distance from center.
			sdCenter = MathUtil.squaredDistance(cx,cy,x,y);

			if(sdCenter < RF) {
				d.drawObjectRect(offs,offs.offscreenId,x,y,offs.color,true);
			}
			// Pixel is alpha'd distance from diameter.
			else if(sdCenter >= RF && sdCenter < rF){
				// Same fade as the other shapes: r 3, offsScale 2, distance 4 gives 127.
				int alpha = MathUtil.abs(MathUtil.min(0xFE,
						(int)(0xFF *
								((MathUtil.sqrt(sdCenter) - r) / offsScale))));

				drawAlphaPixel(d, offs, offs.offscreenId, x, y, alpha, true);
			}
		}
	}
}


/**
 * Scratch objects for drawThickLine, each created on first use and reused by later calls.
 */
private static DistanceGrid grid;
private static PixelRegion region;

private static DistanceGrid getGrid() {
   if (grid == null) grid =  new DistanceGrid();
   return grid;
}

private static PixelRegion getRegion() {
   if (region == null) region =  new PixelRegion();
   return region;
}


/**
 * alpha is the fade amount: 0 sends 255 to ColorMapper.map, and the 0xFE cap used by callers keeps
 * that value at 1 or more.
 */
private static void drawAlphaPixel(OffscreenDisplay d, Surface offs, int offsId, int x, int y,int alpha, boolean checkIfClipped) {
	// With checkIfClipped, pixels beyond the inclusive clip edges are skipped; otherwise
	// drawLcdPixel gets them unchecked.
	if(checkIfClipped && (x < offs.clipLeft || y < offs.clipTop || x > offs.clipRight || y > offs.clipBottom)){
		return ;
	}

	d.drawLcdPixel(offsId, x, y, ColorMapper.map(offs,x,y,255-alpha));
}

/**
 * Octants SectorMask marks with isStartSector are drawn without an angle test, those marked by
 * isEndSector are tested per pixel, and all others are skipped.
 */
private static void plotAngleAlpha(int quadrant,OffscreenDisplay d,Surface offs,int offsId, float sAngle, float eAngle,  int x, int y,int xLoop,int yLoop, int sectorSize, int alpha, boolean checkIfClipped) {
	if(SectorMask.isStartSector(sectorSize,quadrant)){
		drawAlphaPixel(d, offs, offsId, xLoop, yLoop, alpha, checkIfClipped);
	} else if (SectorMask.isEndSector(sectorSize,quadrant)){
		//check if plot pixel in arc shape and not outside
		float dstAY = -yLoop+y;
		float dstAY2 = xLoop-x ;
		// The row offset is negated so atan2 measures counter-clockwise with y up, matching the
		// end-point angles.
		float angle = MathUtil.atan2(dstAY, dstAY2);
		// When sAngle is not below eAngle the span wraps past the angle origin, so either bound
		// admits the pixel.
		if (sAngle >= eAngle) {
			//inside arc
			if (angle <= eAngle || angle >= sAngle) {
				drawAlphaPixel(d, offs, offsId, xLoop, yLoop, alpha, checkIfClipped);
			}
		} else if(angle <= eAngle && angle >= sAngle) {
			//inside arc
			drawAlphaPixel(d, offs, offsId, xLoop, yLoop, alpha, checkIfClipped);
		}
	}
}

/**
 * Solid twin of plotAngleAlpha with the same sector and angle tests, drawing through
 * drawObjectRect.
 */
private static void plotAngleSolid(int quadrant,OffscreenDisplay d,Surface offs,int offsId, float sAngle, float eAngle, int x, int y, int xLoop,int yLoop, int sectorSize, int col, boolean checkIfClipped) {
	if(SectorMask.isStartSector(sectorSize,quadrant)) {
		d.drawObjectRect(offs, offsId, xLoop, yLoop, col, checkIfClipped);
	} else if (SectorMask.isEndSector(sectorSize,quadrant)){
		float dstAY = -yLoop+y; //reverse
		float dstAY2 = xLoop-x;
		float angle = MathUtil.atan2(dstAY, dstAY2);
		if (sAngle >= eAngle) {
			//inside arc
			if (angle <= eAngle || angle >= sAngle) {
				d.drawObjectRect(offs, offsId, xLoop, yLoop, col, checkIfClipped);
			}
		} else if(angle <= eAngle && angle >= sAngle) {
			d.drawObjectRect(offs, offsId, xLoop, yLoop, col, checkIfClipped);
		}
	}
}

// Draws the round cap at one end of an arc, skipping pixels already covered by the arc itself.
private static void drawArcCap(OffscreenDisplay d, Surface offs, int offscreenId, int left, int top, int right, int bottom, int cx, int cy, int endX, int endY, int octant, float sAngle, float eAngle, float halfWidth, float innerSq, int outerSq, int offsScale, int col, boolean checkIfClipped) {
	// The cap centre is the end point moved by SectorMask's offset for its octant.
	int capX = endX + SectorMask.octantOffsetX(octant);
	int capY = endY + SectorMask.octantOffsetY(octant);
	for (int px = left; px <= right; px++) {
		for (int py = top; py <= bottom; py++) {
			float dist = MathUtil.squaredDistance(px, py, capX, capY);
			if (dist <= innerSq) {
				float angle = MathUtil.atan2(-py+cy, px-cx);
				// Each angle test is the exact negation of plotAngleSolid's inside test, so cap
				// pixels inside the arc's span are left to the arc.
				if (sAngle >= eAngle) {
					if (!(angle <= eAngle) && !(angle >= sAngle)) {
						d.drawObjectRect(offs, offscreenId, px, py, col, checkIfClipped);
					}
				} else if (!(angle <= eAngle) || !(angle >= sAngle)) {
					d.drawObjectRect(offs, offscreenId, px, py, col, checkIfClipped);
				}
			} else if (dist > innerSq && dist <= outerSq) {
				float angle = MathUtil.atan2(-py+cy, px-cx);
				if (sAngle >= eAngle) {
					if (!(angle <= eAngle) && !(angle >= sAngle)) {
						// The fade runs from the cap's solid edge: halfWidth 2, offsScale 2,
						// distance 3 gives 127.
						drawAlphaPixel(d, offs, offscreenId, px, py, MathUtil.abs(MathUtil.min(0xFE, (int)(255*(MathUtil.abs(MathUtil.sqrt(dist)-halfWidth)/offsScale)))), checkIfClipped);
					}
				} else if (!(angle <= eAngle) || !(angle >= sAngle)) {
					drawAlphaPixel(d, offs, offscreenId, px, py, MathUtil.abs(MathUtil.min(0xFE, (int)(255*(MathUtil.abs(MathUtil.sqrt(dist)-halfWidth)/offsScale)))), checkIfClipped);
				}
			}
		}
	}
}

// Anti-aliased outer edge of an ellipse column.
private static final void fillCornerA(OffscreenDisplay d, int ix, int mirrorX, int cx, int cy, float xAxisRadius, float yAxisRadius, float otxAxisRadius, float otyAxisRadius, int width, Surface offs, int yLlx, int yLlxy, boolean c1, boolean c2, boolean c3, boolean c4) {
	// Bind end of curve (and slop room).
	if (ix > cx+otxAxisRadius) return;
	int offscreenId = offs.offscreenId;
	int min = -1;
	// width is offsScale at the call site; 2 gives 8 steps of 0.25 pixel, and the step count is
	// capped at 255.
	int division = MathUtil.min(MathUtil.square(width)<<1,0xFF);
	float iter = width/(division*1f);

	// Find starting Y pixel.
	int yix = ix <= cx+xAxisRadius ? (int)MathUtil.ceil(edgeX(cx,cy,xAxisRadius,yAxisRadius,ix)) : cy;

	// Calculate end of Y.
	int yEx = (int)edgeX(cx,cy,otxAxisRadius,otyAxisRadius,ix);

	for (int run=yix; run<=yEx; run++) {

		// Find the depth whose curve passes closest to this pixel.
		float best = Float.MAX_VALUE;
		// Tries each widened ellipse in turn and keeps the index whose edge lies nearest this
		// pixel's column.
		for (int i=0; i<division; i++) {
			float depth = iter*i;
			float diff = MathUtil.abs(ix-edgeY(cx,cy,xAxisRadius+depth,yAxisRadius+depth,run));
			if (diff < best) {
				best = diff;
				min = i;
			}
		}

		// Fill each quadrant pixel.
		int iyLlxy = yLlxy-run;
		// The fade equals 255 times the fraction of the band; index 4 of 8 gives 127.
		int icolor = MathUtil.abs(MathUtil.min(0xFE,(int)(255*MathUtil.abs(iter*min/width))));
		drawAlphaPixel(d,offs,offscreenId,ix,run,icolor,c1);
		drawAlphaPixel(d,offs,offscreenId,ix,iyLlxy,icolor,c2);
		drawAlphaPixel(d,offs,offscreenId,mirrorX,iyLlxy,icolor,c3);
		drawAlphaPixel(d,offs,offscreenId,mirrorX,run,icolor,c4);
	}
}

// Anti-aliased inner edge of an ellipse column.
private static final void fillCornerB(OffscreenDisplay d, int ix, int mirrorX, int cx, int cy, float xAxisRadius, float yAxisRadius, float otxAxisRadius, float otyAxisRadius, int width, Surface offs, int yLlx, int yLlxy, boolean c1, boolean c2, boolean c3, boolean c4) {
	// Bind end of curve (and slop room).
	if (ix > cx+xAxisRadius) return;
	int offscreenId = offs.offscreenId;
	int min = -1;
	// Unlike fillCornerA the step count is not capped at 255.
	int division = MathUtil.square(width)<<1;
	float iter = width/(division*1f);

	// Calculate end of Y.
	int yEx = (int)MathUtil.ceil(edgeX(cx,cy,xAxisRadius,yAxisRadius,ix));

	// Rows run from the shrunk inner ellipse to the inner edge, starting at the centre row past
	// the shrunk ellipse's x extent.
	for (int run = ix <= cx+otxAxisRadius ? (int)edgeX(cx,cy,otxAxisRadius,otyAxisRadius,ix) : cy; run<=yEx; run++) {

		// Find the depth whose curve passes closest to this pixel.
		float best = Float.MAX_VALUE;
		for (int i=0; i<division; i++) {
			float depth = iter*i;
			float diff = MathUtil.abs(ix-edgeY(cx,cy,xAxisRadius-depth,yAxisRadius-depth,run));
			if (diff < best) {
				best = diff;
				min = i;
			}
		}

		// Fill each quadrant pixel.
		int iyLlxy = yLlxy-run;
		int icolor = MathUtil.abs(MathUtil.min(0xFE,(int)(255*MathUtil.abs(iter*min/width))));
		drawAlphaPixel(d,offs,offscreenId,ix,run,icolor,c1);
		drawAlphaPixel(d,offs,offscreenId,ix,iyLlxy,icolor,c2);
		drawAlphaPixel(d,offs,offscreenId,mirrorX,iyLlxy,icolor,c3);
		drawAlphaPixel(d,offs,offscreenId,mirrorX,run,icolor,c4);
	}
}

// Y on the ellipse edge for column qx.
private static float edgeX(int x, int y, float xAxisRadius,float yAxisRadius, int qx) {
	// Lower-half edge row: centre x 0, semi-axes 5 and 3, column 3 gives sqrt(0.64*9) = 2.4 below
	// y.
	return MathUtil.sqrt((1-(MathUtil.square(qx-x)/MathUtil.square(xAxisRadius)))*MathUtil.square(yAxisRadius))+y;
}

// X on the ellipse edge for row qy.
private static float edgeY(int x, int y, float xAxisRadius,float yAxisRadius, int qy) {
	// Right-half edge column for row qy, the same formula with the axes swapped.
	return MathUtil.sqrt((1-(MathUtil.square(qy-y)/MathUtil.square(yAxisRadius)))*MathUtil.square(xAxisRadius))+x;
}
}
