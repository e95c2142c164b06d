/*
 * Copies a source rectangle onto a destination rectangle at a given scale by one of three paths.
 * Above scale 2, a source that is fully opaque under a simple manip is drawn as one filled
 * rectangle per source pixel. Any other source above scale 2 is drawn as a quad placing the whole
 * source so that the region fills the destination rectangle. At scale 2 or below, each destination
 * pixel copies its nearest source pixel. The destination colour is saved first and restored last
 * because the rectangle path overwrites it.
 */
package com.pelreRix.selroTra.selroTra;

import selroTra.selroTra.PixelStruct;
import selroTra.selroTra.selroTra.QuadBuilder;

import com.pelreRix.selroTra.Canvas;
import com.pelreRix.selroTra.MathUtils;
import com.pelreRix.selroTra.PixelUtils;
import com.pelreRix.selroTra.Surface;
import com.pelreRix.selroTra.bosStackF.ImageUtils;

public class ScaledBlitter {
	public static void drawScaled( Canvas canvas, Surface source,
			int srcX1, int srcY1, int srcX2, int srcY2,
			Surface dest, int destX1, int destY1, int destX2, int destY2, float scale, int manip, boolean mirror ) {
		// Store dest color
		ImageUtils u = canvas.imageUtils;
		final int row = dest.color;
		
		int srcP = source.handle;
		boolean alliTransform = PixelUtils.isSimpleManip( ( byte ) manip )
				&& u.isFullyOpaque( srcP );
				// Find best scaling routine for the scale provided
				if( scale > 2 ) {
					// Stretching is taking place
					// Stretch region across dest and copy
					if( alliTransform ) {
						PixelStruct struct = u.imageUtilsGetStruct();
						u.imageUtilsPrepareRead( struct, srcP, row );
						// Draw each source pixel as a filled rectangle
						float xCur = mirror ? destX2 + 1 : destX1;
						float dxCur = mirror ? -scale : scale;
						int intXCur = ( int ) xCur;
						for( int srcXCur = srcX1; srcXCur <= srcX2; srcXCur++ ) {
							float yCur = destY1;
							int nextX = ( int ) ( xCur + dxCur );
							// The last fillRect argument is set for pixels on the outer border of
							// the source region.
							final boolean verticalEdge = srcXCur == srcX1
									|| srcXCur == srcX2;
									int intYCur = ( int ) yCur;
									for( int srcYCur = srcY1; srcYCur <= srcY2; srcYCur++ ) {
										int pixel = u.imageUtilsRead( struct, srcXCur, srcYCur );
										float nextY = yCur + scale;
										int next = ( int ) nextY;
										// Draw pixel
										dest.color = pixel;
										if( mirror ) canvas.fillRect( dest, nextX, intYCur, intXCur
												- nextX,
												next - intYCur,
												verticalEdge
														||
														srcYCur == srcY1
														|| srcYCur == srcY2 );
										else canvas.fillRect( dest, intXCur, intYCur,
												nextX - intXCur, next
												- intYCur, verticalEdge
												|| srcYCur == srcY1
												|| srcYCur == srcY2 );
										intYCur = next;
										yCur = nextY;
									}
									intXCur = ( int ) ( xCur += dxCur );
						}
					} else {
						// The clip is cut to the destination rectangle while the quad is drawn and
						// restored right after, so the part of the quad beyond the region is not
						// drawn.
						int clipX2 = dest.clipLeft;
						int clipY2 = dest.clipTop;
						int clipX3 = dest.clipRight;
						int clipY3 = dest.clipBottom;
						dest.clipLeft = ( short ) MathUtils.max( clipX2, destX1 );
						dest.clipTop = ( short ) MathUtils.max( clipY2, destY1 );
						dest.clipRight = ( short ) MathUtils.min( clipX3, destX2 );
						dest.clipBottom = ( short ) MathUtils.min( clipY3, destY2 );
						int dx = source.width - srcX2 - 1;
						int dy = source.height - srcY2 - 1;
						// The quad is widened to where the whole source would land. With srcX1 =
						// 2, scale 3 and destX1 = 100, dwX = 94, the position of column 0. dx
						// counts the source columns right of srcX2 and extends destX2 by dx *
						// scale.
						int dwX = ( int ) ( destX1 - srcX1 * scale );
						int dhX = ( int ) ( destY1 - srcY1 * scale );
						int dwX2 = ( int ) ( destX2 + dx * scale );
						int dhX2 = ( int ) ( destY2 + dy * scale );
						int[] pts = new int[ 8 ];
						if( !mirror ) {
							pts[ 0 ] = dwX;
							pts[ 1 ] = dhX;
							pts[ 2 ] = dwX2;
							pts[ 3 ] = dhX;
							pts[ 4 ] = dwX2;
							pts[ 5 ] = dhX2;
							pts[ 6 ] = dwX;
							pts[ 7 ] = dhX2;
						} else {
							// Mirroring swaps the left and right corners and the side margins.
							dwX = ( int ) ( destX1 - dx * scale );
							dwX2 = ( int ) ( destX2 + srcX1 * scale );
							pts[ 2 ] = dwX;
							pts[ 3 ] = dhX;
							pts[ 0 ] = dwX2;
							pts[ 1 ] = dhX;
							pts[ 6 ] = dwX2;
							pts[ 7 ] = dhX2;
							pts[ 4 ] = dwX;
							pts[ 5 ] = dhX2;
						}
						// Draw the source onto the scaled quad
						canvas.drawQuadImage( source, dest, QuadBuilder.fromPoints( pts ) );
						// Restore clip info
						dest.clipLeft = ( short ) clipX2;
						dest.clipTop = ( short ) clipY2;
						dest.clipRight = ( short ) clipX3;
						dest.clipBottom = ( short ) clipY3;
					}
				} else {
					// Copy transformed image on source to dest
					PixelStruct struct = u.imageUtilsGetStruct();
					u.imageUtilsPrepareCopy( struct, srcP, dest.handle, dest.color, manip );
					// Draw each dest pixel
					float xCur = mirror ? srcX2 : srcX1, dxCur = mirror ? -1f / scale
							: 1f / scale;
					float dyCur = 1f / scale;
					for( int destXCur = destX1; destXCur <= destX2; destXCur++ ) {
						int srcXCur = ( int ) xCur;
						float yCur = srcY1;
						// Draw each pixel of the current column
						for( int destYCur = destY1; destYCur <= destY2; destYCur++ ) {
							// Copy pixel from source to dest
							u.imageUtilsCopy( struct, srcXCur, ( int ) yCur, destXCur, destYCur );
							yCur += dyCur;
						}
						xCur += dxCur;
					}
				}
				// Restore dest color
				canvas.setColor( dest, row );
	}
}
