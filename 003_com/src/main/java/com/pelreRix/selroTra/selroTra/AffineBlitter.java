/*
 * Draws a source surface into a destination quad whose opposite sides line up on one axis, one
 * pixel-wide slice at a time. drawAffine tests which pair of sides shares an x or a y, then hands
 * the quad to drawSkewedSpans with orientation and reverse flags, or returns false.
 * drawSkewedSpans walks the slices in 20-bit fixed point, maps each destination pixel back to a
 * source pixel and copies it within the destination clip.
 */
package com.pelreRix.selroTra.selroTra;

import selroTra.selroTra.PixelStruct;
import selroTra.selroTra.Quad;

import com.pelreRix.selroTra.Canvas;
import com.pelreRix.selroTra.PixelUtils;
import com.pelreRix.selroTra.Surface;
import com.pelreRix.selroTra.bosStackF.ImageUtils;

public class AffineBlitter {
	/**
	 * Quad slots 0-7 hold x,y of corners 0 to 3. A quad that matches several layouts takes the
	 * first matching branch. The last branch returns false unless corners 0 and 3 share a y and
	 * corners 1 and 2 share a y.
	 */
	public static boolean drawAffine( Canvas canvas, Surface source, Surface dest, Quad quad, int manip ) {
		// Extract quad values
		int srcX0 = PixelUtils.getPoint( quad, 0 );
		int srcY0 = PixelUtils.getPoint( quad, 1 );
		int srcX1 = PixelUtils.getPoint( quad, 2 );
		int srcY1 = PixelUtils.getPoint( quad, 3 );
		int srcX2 = PixelUtils.getPoint( quad, 4 );
		int srcY2 = PixelUtils.getPoint( quad, 5 );
		int srcX3 = PixelUtils.getPoint( quad, 6 );
		int srcY3 = PixelUtils.getPoint( quad, 7 );

		// Verify at least one pair of sides is axis aligned
		boolean xEqual0 = srcX0 == srcX3;
		boolean xEqual1 = srcX1 == srcX2;
		boolean yEqual0 = srcY0 == srcY1;
		boolean yEqual1 = srcY2 == srcY3;

		if( xEqual0 && xEqual1 ) {
			// Draw as virtical spans (along Y)
			drawSkewedSpans( canvas, source, dest, quad, true, false, manip );
		} else if( yEqual0 && yEqual1 ) {
			// Draw as horizontal spans (along X)
			drawSkewedSpans( canvas, source, dest, quad, false, false, manip );
		} else if( srcX0 == srcX1 && srcX2 == srcX3 ) {
			drawSkewedSpans( canvas, source, dest, quad, true, true, manip );
		} else {
			// Not rectangular in any direction, skip
			if( srcY0 != srcY3 || srcY1 != srcY2 ) return false;
			drawSkewedSpans( canvas, source, dest, quad, false, true, manip );
		}
		return true;
	}

	/**
	 * With shift 20, a source 10 pixels wide gives width 10485760. Each layout reads its
	 * coordinates from different quad slots, so one loop serves all four layouts.
	 */
	private static void drawSkewedSpans( Canvas canvas, Surface source, Surface dest, Quad quad, boolean horizontal, boolean reverse, int manip ) {
		// Set up for drawing single-pixel slices down Y or X axis
		// Different arrangements of vertices pick different quad points
		// Dimensions of source image in fixed point notation
		final int shift = 20;
		final int width = source.width << shift;
		final int height = source.height << shift;

		int pixels, units, c0, c1, cDest0, cDest1, cDest2, cDest3;
		if( horizontal ) {
			if( reverse ) {
				pixels = width;
				units = height;
				c0 = PixelUtils.getPoint( quad, 0 );
				c1 = PixelUtils.getPoint( quad, 1 );
				cDest0 = PixelUtils.getPoint( quad, 3 );
				cDest1 = PixelUtils.getPoint( quad, 5 );
				cDest2 = PixelUtils.getPoint( quad, 6 );
				cDest3 = PixelUtils.getPoint( quad, 7 );
			} else {
				units = width;
				pixels = height;
				c0 = PixelUtils.getPoint( quad, 0 );
				c1 = PixelUtils.getPoint( quad, 1 );
				cDest2 = PixelUtils.getPoint( quad, 2 );
				cDest3 = PixelUtils.getPoint( quad, 3 );
				cDest1 = PixelUtils.getPoint( quad, 5 );
				cDest0 = PixelUtils.getPoint( quad, 7 );
			}
		} else {
			if( reverse ) {
				pixels = height;
				units = width;
				c1 = PixelUtils.getPoint( quad, 0 );
				c0 = PixelUtils.getPoint( quad, 1 );
				cDest3 = PixelUtils.getPoint( quad, 2 );
				cDest2 = PixelUtils.getPoint( quad, 3 );
				cDest1 = PixelUtils.getPoint( quad, 4 );
				cDest0 = PixelUtils.getPoint( quad, 6 );
			} else {
				units = height;
				pixels = width;
				c1 = PixelUtils.getPoint( quad, 0 );
				c0 = PixelUtils.getPoint( quad, 1 );
				cDest0 = PixelUtils.getPoint( quad, 2 );
				cDest1 = PixelUtils.getPoint( quad, 4 );
				cDest3 = PixelUtils.getPoint( quad, 6 );
				cDest2 = PixelUtils.getPoint( quad, 7 );
			}
		}

		// Order the edge coordinates by step direction
		final int stepSpan = cDest2 - c0;
		// Swapping the endpoints together with the sign of stepCount keeps the start points
		// (cDest3, cDest1) and the per-slice deltas the same, whichever way the span runs.
		final boolean pair1 = stepSpan > 0;
		final int edgeA0 = pair1 ? c1 : cDest3;
		final int edgeA1 = pair1 ? cDest3 : c1;
		final int edgeB0 = pair1 ? cDest1 : cDest0;
		final int edgeB1 = pair1 ? cDest0 : cDest1;

		// A zero span along the step axis draws nothing.
		if( stepSpan == 0 ) return;

		// Constant for iteration
		final int stepCount = stepSpan + ( pair1 ? 1 : -1 );

		// stepCount widens stepSpan away from zero so both end slices are counted, so 4 gives 5.
		// pixelCoord is the source distance per slice: units 10<<20 over 5 gives 2<<20.
		final int diffPixels = ( ( edgeA1 - edgeA0 ) << shift ) / stepCount;
		final int diffUnits = ( ( edgeB0 - edgeB1 ) << shift ) / stepCount;
		final int pixelCoord = units / stepCount;
		int pixX = ( pair1 ? edgeA1 : edgeA0 ) << shift;
		int pixY = ( pair1 ? edgeB0 : edgeB1 ) << shift;

		int destHandle = dest.handle;
		int sourceHandle = source.handle;
		// Prepare context to copy pixels
		ImageUtils u = canvas.imageUtils;
		PixelStruct struct = u.imageUtilsGetStruct();
		u.imageUtilsPrepareCopy( struct, sourceHandle, destHandle, dest.color, manip );
		int i = stepCount;
		// Runs |stepCount| times, with i going from stepCount-1 down to 0, or from stepCount+1 up
		// to 0.
		while( pair1 ? --i >= 0 : ++i <= 0 ) {
			// Find how many pixels to display completely
			final int start = pixX >> shift;
			final int diffDraw = ( ( pixY >> shift ) - start );
			// Draw region complete to this point
			if( diffDraw != 0 ) {
				final boolean neg = diffDraw > 0;
				final int Count = diffDraw + ( neg ? 1 : -1 );
				// Source position of this slice in whole pixels: pixelCoord 2<<20 and i = 4 give
				// 8.
				final int stepUnits = ( pixelCoord * i ) >> shift;
				final int nextUnitLoc = pixels / Count;
				final int current = c0 + i;
				int Iterator = Count;
				while( neg ? --Iterator >= 0 : ++Iterator <= 0 ) {
					final int unitPos = ( nextUnitLoc * Iterator ) >> shift;
					int srcX, srcY, destX, destY;
					// When exactly one of horizontal and reverse is set, the slice index runs
					// along source x.
					if( horizontal ^ reverse ) {
						srcX = stepUnits;
						srcY = unitPos;
					} else {
						srcX = unitPos;
						srcY = stepUnits;
					}
					if( horizontal ) {
						destX = current;
						destY = start + Iterator;
					} else {
						destX = start + Iterator;
						destY = current;
					}
					// Only pixels inside the inclusive destination clip rectangle are copied.
					if( destX >= dest.clipLeft && destY >= dest.clipTop && destX <= dest.clipRight && destY <= dest.clipBottom ) u
							.imageUtilsCopy( struct, srcX, srcY, destX, destY );
				}
			}
			pixX -= diffPixels;
			pixY -= diffUnits;
		}
	}
}
