/*
 * Draws a source surface rotated by a whole number of degrees about a pivot, mapping each
 * destination pixel in the rotated bounding box back to the source with the inverse rotation. The
 * four rotated source corners give that box, and canvas.prepareRows must succeed for its rows
 * before anything is drawn. One path copies the nearest source pixel. The other reads the four
 * surrounding source pixels and mixes them with blendPixel, which weights colour by alpha. Both
 * paths skip pixels outside the destination clip.
 */
package com.pelreRix.selroTra.selroTra;

import selroTra.selroTra.IntMath;
import selroTra.selroTra.PixelStruct;

import com.pelreRix.selroTra.Canvas;
import com.pelreRix.selroTra.MathUtils;
import com.pelreRix.selroTra.PixelUtils;
import com.pelreRix.selroTra.Surface;
import com.pelreRix.selroTra.bosStackF.ImageUtils;

public class RotatedBlitter {
	/**
	 * x,y is where the source's top-left goes and cx,cy is the pivot, so xr,yr is that corner
	 * relative to the pivot. The sine is negated, and the back-mapping below uses px*rcos +
	 * py*rsin, the transpose of this forward rotation.
	 */
	public static void drawRotated( Canvas canvas, Surface source, Surface dest, int x, int y, int cx, int cy, int angle, boolean dither, int manip, boolean filter, boolean mirror ) {
		final ImageUtils u = canvas.imageUtils;

		final int srcWidth = source.width;
		final int srcHeight = source.height;
		
		float ang = ( angle * ( float ) Math.PI ) / 180f;
		final float rcos = MathUtils.cos( ang );
		final float rsin = -MathUtils.sin( ang );
		final int xr = x - cx;
		final int yr = y - cy;
		final int right = xr + srcWidth - 1;
		final int bottom = yr + srcHeight - 1;

		// Rotate the four corners of the source
		final int x0 = MathUtils.round( xr * rcos - yr * rsin );
		final int y0 = MathUtils.round( xr * rsin + yr * rcos );
		final int x1 = MathUtils.round( right * rcos - yr * rsin );
		final int y1 = MathUtils.round( right * rsin + yr * rcos );
		final int x2 = MathUtils.round( right * rcos - bottom * rsin );
		final int y2 = MathUtils.round( right * rsin + bottom * rcos );
		final int x3 = MathUtils.round( xr * rcos - bottom * rsin );
		final int y3 = MathUtils.round( xr * rsin + bottom * rcos );
		
		// Bounding box of the rotated corners
		final int minX = minOfFour( x0, x1, x2, x3 );
		final int maxX = maxOfFour( x0, x1, x2, x3 );
		final int minY = minOfFour( y0, y1, y2, y3 );
		final int maxY = maxOfFour( y0, y1, y2, y3 );
		
		// Adding the pivot back puts the box in destination coordinates; the pixel loops below
		// stay pivot-relative and add cx, cy per pixel.
		final int destMinX = minX + cx;
		final int destMaxX = maxX + cx;
		final int destMinY = minY + cy;
		final int destMaxY = maxY + cy;
		
		// Prepare dest to recieve region
		if( !canvas.prepareRows( dest, destMinY, destMaxY ) ) {
		
		// Nothing is drawn when the destination rows for the box cannot be prepared.
		return; }

		// Get dest clips
		final int clipX1 = dest.clipLeft;
		final int clipX2 = dest.clipRight;
		final int clipY1 = dest.clipTop;
		final int clipY2 = dest.clipBottom;
		
		final int sringWidth = source.width;
		final int sringHeight = source.height;
		// Nearest-pixel path: the back-mapped point is rounded, shifted by xr,yr to a source
		// column and row, and copied only if it lands inside the source. With filter set the
		// column is flipped, so column 0 reads from sringWidth - 1.
		if( dither ) {
			PixelStruct struct = u.imageUtilsGetStruct();
			u.imageUtilsPrepareCopy( struct, source.handle, dest.handle, dest.color, manip );
			// Try for each dest pixel
			for( int px = minX; px <= maxX; px++ ) {
				for( int py = minY; py <= maxY; py++ ) {
					// Transform dest pixel back to source pixel
					int destX = px + cx;
					int destY = py + cy;
					if( ( destX >= clipX1 && destX <= clipX2 )
							&& ( destY >= clipY1 && destY <= clipY2 ) ) {
						int xramp = MathUtils.round( px * rcos + py * rsin ) - xr;
						int yramp = MathUtils.round( -px * rsin + py * rcos ) - yr;
						if( filter ) xramp = sringWidth - xramp - 1;
						// Copy the pixel, if it exists
						if( xramp >= 0 && yramp >= 0 && xramp < sringWidth
								&& yramp < sringHeight ) u.imageUtilsCopy( struct, xramp, yramp,
								destX, destY );
					}
				}
			}
		} else {
			PixelStruct struct;
			// fast is true when the bounding box area is at most twice the sum of the two edge
			// products. When fast is true, a pixel is skipped if any of its four samples falls
			// outside the source clip widened by one pixel; otherwise every pixel in the box is
			// tried.
			boolean fast = ( destMaxX - destMinX ) * ( destMaxY - destMinY ) <= IntMath.abs( ( x0 - x1 )
					* ( y0 - y1 ) ) * 2
					+ IntMath.abs( ( x1 - x2 ) * ( y1 - y2 ) ) * 2;
			int ix, iy, ix1, iy1, ox, oy, color00, color01, color10, color11;
			float sx, sy;

			// Source bounds, widened by one pixel
			final int clipInnerX1 = source.clipLeft - 1;
			final int clipInnerX2 = source.clipRight + 1;
			final int clipInnerY1 = source.clipTop - 1;
			final int clipInnerY2 = source.clipBottom + 1;
			
			struct = u.imageUtilsGetStruct();
			u.imageUtilsPrepareRead( struct, source.handle, dest.color );
			u.imageUtilsPrepareDraw( struct, dest.handle, manip );
			// Draw each canvas pixel
			for( int px = minX; px <= maxX; px++ ) {
				for( int py = minY; py <= maxY; py++ ) {
					// Get dest position
					ox = px + cx;
					oy = py + cy;
					// Verify is within boundaries
					if( ( ox >= clipX1 && ox <= clipX2 ) && ( oy >= clipY1 && oy <= clipY2 ) ) {
						// Transform dest point back to source coords
						sx = px * rcos + py * rsin - xr;
						sy = -px * rsin + py * rcos - yr;
						if( filter ) sx = sringWidth - sx - 1.0F;
						// Find region point 1
						ix = MathUtils.floor( sx );
						iy = MathUtils.floor( sy );
						ix1 = ix + 1;
						iy1 = iy + 1;
						// If defined as fast, verify all four points are valid
						if( !fast
								|| ( ( ( ix >= clipInnerX1 && ix <= clipInnerX2 ) && ( iy >= clipInnerY1 && iy <= clipInnerY2 ) ) && ( ( ix1 >= clipInnerX1 && ix1 <= clipInnerX2 ) && ( iy1 >= clipInnerY1 && iy1 <= clipInnerY2 ) ) ) ) {
							// Get all four pixels at blend location
							color00 = ( ix >= 0 && iy >= 0 && ix < srcWidth && iy < srcHeight ) ? u
									.imageUtilsRead( struct, ix, iy ) : 0;
							color10 = ( ix1 >= 0 && iy >= 0 && ix1 < srcWidth && iy < srcHeight ) ? u
									.imageUtilsRead( struct, ix1, iy )
									: 0;
							color01 = ( ix >= 0 && iy1 >= 0 && ix < srcWidth && iy1 < srcHeight ) ? u
									.imageUtilsRead( struct, ix, iy1 )
									: 0;
							color11 = ( ix1 >= 0 && iy1 >= 0 && ix1 < srcWidth && iy1 < srcHeight ) ? u
									.imageUtilsRead( struct, ix1, iy1 )
									: 0;
							// if all pixels are fully transparent, there's no point in drawing
							if( !( color00 == 0 && color10 == 0 && color01 == 0 && color11 == 0 ) ) {
								// Draw the blended pixel
								u.imageUtilsDraw( struct, blendPixel( color00, color10, color01,
										color11, sx, sy, ix, iy ), ox, oy );
							}
						}
					}
				}
			}
		}
	}

	private static final int minOfFour( int a, int b, int c, int d ) {
		return MathUtils.min( MathUtils.min( MathUtils.min( a, b ), c ), d );
	}

	private static final int maxOfFour( int a, int b, int c, int d ) {
		return MathUtils.max( MathUtils.max( MathUtils.max( a, b ), c ), d );
	}

	/**
	 * Bilinear blend in which each sample's colour counts in proportion to its alpha. aa and dd
	 * are the offsets of rx,ry from ix,iy scaled to 0..255, so rx = 3.25 and ix = 3 give aa = 63.
	 * With four opaque samples, aa = 63 and dd = 0: i1 = 48960, i2 = 16065, weightTop = 65025, and
	 * the returned alpha is 65025 / 255 = 255.
	 */
	private static final int blendPixel( int color1, int color2, int color3, int color4, float rx, float ry, int ix, int iy ) {
		// Get differences of respective points from test point (0-255)
		int aa = ( int ) ( ( ( rx - ix ) * 255 ) );
		int dd = ( int ) ( ( ( ry - iy ) * 255 ) );
		
		// Weight the alpha of each point by its horizontal distance
		int i1 = ( ( PixelUtils.alpha( color1 ) ) * ( 255 - aa ) );
		int i2 = ( ( PixelUtils.alpha( color2 ) ) * aa );
		int i3 = ( ( PixelUtils.alpha( color3 ) ) * ( 255 - aa ) );
		int i4 = ( ( PixelUtils.alpha( color4 ) ) * aa );
		
		// Weight the top and bottom pairs by vertical distance
		int weightTop = ( i1 + i2 ) * ( 255 - dd ) / 255;
		int weightBottom = ( i3 + i4 ) * dd / 255;
		
		int alpha = weightTop + weightBottom;
		if( alpha == 0 ) return 0;
		
		// The intersect terms remove the overlap of two weights, as in the coverage sum a + b -
		// ab. That makes alphaI1, alphaI2 and alphaY the combined coverages used as divisors.
		int intersect1 = i1 * i2 / 65025;
		int intersect2 = i3 * i4 / 65025;
		int intersectY = weightTop * weightBottom / 65025;
		
		int alphaI1 = i1 + i2 - intersect1;
		int alphaI2 = i3 + i4 - intersect2;
		int alphaY = weightTop + weightBottom - intersectY;
		
		// Interpolate the top pair
		int r1;
		int g1;
		int b1;
		// A pair with no combined coverage gives 0 channels instead of dividing by zero.
		if( alphaI1 > 0 ) {
			r1 = interpolate( PixelUtils.red( color1 ), PixelUtils.red( color2 ), i1, i2, intersect1, alphaI1 );
			g1 = interpolate( PixelUtils.green( color1 ), PixelUtils.green( color2 ), i1, i2, intersect1, alphaI1 );
			b1 = interpolate( PixelUtils.blue( color1 ), PixelUtils.blue( color2 ), i1, i2, intersect1, alphaI1 );
		} else r1 = g1 = b1 = 0;
		
		// Interpolate the bottom pair
		int r2;
		int g2;
		int b2;
		if( alphaI2 > 0 ) {
			r2 = interpolate( PixelUtils.red( color3 ), PixelUtils.red( color4 ), i3, i4, intersect2, alphaI2 );
			g2 = interpolate( PixelUtils.green( color3 ), PixelUtils.green( color4 ), i3, i4, intersect2, alphaI2 );
			b2 = interpolate( PixelUtils.blue( color3 ), PixelUtils.blue( color4 ), i3, i4, intersect2, alphaI2 );
		} else r2 = g2 = b2 = 0;
		
		// Average out two pairs
		int r = interpolate( r1, r2, weightTop, weightBottom, intersectY, alphaY );
		int g = interpolate( g1, g2, weightTop, weightBottom, intersectY, alphaY );
		int b = interpolate( b1, b2, weightTop, weightBottom, intersectY, alphaY );
		
		// Build pixel and return
		return PixelUtils.argb( alpha / 255, r, g, b );
	}

	/**
	 * Returns (p1*pd1 + p2*pd2 - p2*alphaI2) / intersectY. Callers pass the two channel values,
	 * their weights, the overlap and the combined coverage, in that order. Example: p1 = 200, pd1
	 * = 65025, pd2 = 0, overlap 0 and divisor 65025 give 200, the first value alone.
	 */
	private static int interpolate( int p1, int p2, int pd1, int pd2, int alphaI2, int intersectY ) {
		int p2Scaled = p2 * pd2;
		p1 *= pd1;
		p1 += p2Scaled;
		p1 -= p2 * alphaI2;
		p1 /= intersectY;
		return p1;
	}
}
