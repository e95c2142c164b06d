package com.pelreRix.selroTra.selroTra;

import selroTra.selroTra.PixelStruct;
import selroTra.selroTra.Quad;
import selroTra.selroTra.selroTra.QuadBuilder;

import com.pelreRix.selroTra.Canvas;
import com.pelreRix.selroTra.PixelUtils;
import com.pelreRix.selroTra.Surface;
import com.pelreRix.selroTra.bosStackF.ImageUtils;

/**
 * This class maps a texture to a quad.
 */
public class TextureQuadMapper {
	
	/**
	 * Draws each source pixel as a small quad on dest, walking rows from height-1 down to 0 and
	 * columns from width-1 down to 0. Source width and height must be nonzero, or the integer
	 * divisions throw ArithmeticException.
	 */
	public static final void drawQuad( Canvas canvas, Surface source, Surface dest, Quad quad ) {
		// Saved because drawQuadSpan changes dest's color for every drawn pixel. It is put back
		// after the loops.
		final int row = dest.color;
		final ImageUtils u = canvas.imageUtils;

		// Prepare source for reading
		PixelStruct struct = u.imageUtilsGetStruct();
		u.imageUtilsPrepareRead( struct, source.handle, row );
		
		// Constants for this operation
		final int shift = 20;
		// Positions below carry 20 fractional bits, so a coordinate must stay within ±2047 before
		// shifting. For example, 3 becomes 3 << 20 = 3145728.
		final int width = source.width;
		final int height = source.height;
		
		// Extract quad values
		final int srcX0 = PixelUtils.getPoint( quad, 0 );
		final int srcY0 = PixelUtils.getPoint( quad, 1 );
		final int srcX1 = PixelUtils.getPoint( quad, 2 );
		final int srcY1 = PixelUtils.getPoint( quad, 3 );
		final int srcX2 = PixelUtils.getPoint( quad, 4 );
		final int srcY2 = PixelUtils.getPoint( quad, 5 );
		final int srcX3 = PixelUtils.getPoint( quad, 6 );
		final int srcY3 = PixelUtils.getPoint( quad, 7 );
		
		// Per-row edge steps
		final int diffXLeft = ( ( srcY0 - srcY3 ) << shift ) / height;
		// Each edge moves by its end-to-end delta spread over height rows. A delta of 10 over 5
		// rows gives 2 << 20 per row.
		final int diffXRight = ( ( srcY1 - srcY2 ) << shift ) / height;
		final int diffYLeft = ( ( srcX0 - srcX3 ) << shift ) / height;
		final int diffYRight = ( ( srcX1 - srcX2 ) << shift ) / height;
		
		// Points
		final int[] pt = new int[ 8 ];
		
		// Set up initial positions for left and right edges of quad
		int pPosYLeft = srcY3 << shift;
		int pPosYRight = srcY2 << shift;
		// Per-column step along the current row, from the left edge toward the right edge.
		int pStepY = ( pPosYRight - pPosYLeft ) / width;
		int pPosXLeft = srcX3 << shift;
		int pPosXRight = srcX2 << shift;
		int pStepX = ( pPosXRight - pPosXLeft ) / width;
		
		// Extract strip and draw (row-by-row)
		int y = height;
		while( --y >= 0 ) {
			
			// Increment left and right edge points
			int newXLeft = pPosXLeft + diffYLeft;
			int newXRight = pPosXRight + diffYRight;
			int newYLeft = pPosYLeft + diffXLeft;
			int newYRight = pPosYRight + diffXRight;
			
			// Get row steps
			int stepPosXLeft = ( newXRight - newXLeft ) / width;
			int stepPosYLeft = ( newYRight - newYLeft ) / width;
			// The row's span runs between the old right edge and the new one, stepping leftwards
			// by subtracting the row steps.
			int prevY = pPosYRight;
			int nextY = newYRight;
			int prevX = pPosXRight;
			int nextX = newXRight;
			
			// Assign row points
			pt[ 0 ] = nextX >> shift;
			pt[ 1 ] = nextY >> shift;
			pt[ 6 ] = prevX >> shift;
			pt[ 7 ] = prevY >> shift;
			
			// Find positions for upcoming segment
			int x = width;
			while( --x >= 0 ) {
				prevX -= pStepX;
				nextX -= stepPosXLeft;
				prevY -= pStepY;
				nextY -= stepPosYLeft;
				// Points 2..5 take the previous column's 0,1 and 6,7. Neighbouring quads therefore
				// share an edge and leave no gaps.
				pt[ 2 ] = pt[ 0 ];
				pt[ 3 ] = pt[ 1 ];
				pt[ 4 ] = pt[ 6 ];
				pt[ 5 ] = pt[ 7 ];
				pt[ 0 ] = nextX >> shift;
				pt[ 1 ] = nextY >> shift;
				pt[ 6 ] = prevX >> shift;
				pt[ 7 ] = prevY >> shift;
				
				// Find pixel at span point
				final int pixelAtXY = u.imageUtilsRead( struct, x, y );
				
				// Draw quad
				drawQuadSpan( canvas, dest, pt, pixelAtXY );
			}
			
			// The new edges and steps become the old ones, so the next row starts exactly where
			// this one ended.
			pPosYLeft = newYLeft;
			pPosYRight = newYRight;
			pStepY = stepPosYLeft;
			pPosXLeft = newXLeft;
			pPosXRight = newXRight;
			pStepX = stepPosXLeft;
		}
		
		// Restore dest color
		canvas.setColor( dest, row );
	}
	
	/**
	 * Leaves the canvas color set to the pixel, so the caller must restore it.
	 */
	private static void drawQuadSpan( Canvas canvas,
			Surface texture, int[] points, int pixel ) {
		// Skip fully transparent pixels, otherwise draw quad
		if( !PixelUtils.isTransparent( pixel ) ) {
			canvas.setColor( texture, pixel );
			canvas.fillQuad( texture, QuadBuilder.fromPoints( points ) );
		}
	}
}
