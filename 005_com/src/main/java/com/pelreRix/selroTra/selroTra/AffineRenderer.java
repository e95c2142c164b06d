/*
 * Draws a sprite rotated by a number of degrees about the point (x, y) into another sprite's
 * image. The source rectangle is placed at (viewportW - x, viewportH - y) relative to that point.
 * Its four corners are rotated to get a bounding box. Each box pixel inside the destination clip
 * is then mapped back into the source. With blend set, the nearest source pixel is copied;
 * otherwise the four surrounding pixels are read and an interpolated value is written.
 */
package com.pelreRix.selroTra.selroTra;

import runtime.core.ImageStruct;
import runtime.core.IntMath;

import com.pelreRix.selroTra.Bitmap;
import com.pelreRix.selroTra.FixedMath;
import com.pelreRix.selroTra.Sprite;
import com.pelreRix.selroTra.bosStackF.DisplayBackend;

public class AffineRenderer {
    public static void drawRotated(Bitmap context, Sprite src, Sprite dst, int viewportW, int viewportH, int x, int y, int rotation, boolean blend, int srcH, boolean srcW, boolean flipX) {
        DisplayBackend drawer = context.backend;
        char dstWidth = src.width;
        char dstHeight = src.height;
        // Converts degrees to radians: 90 gives about 1.5708. The next two lines hold the cosine
        // and the negated sine of that angle.
        float srcWidth = 1.0f * (float)rotation * 3.1415927f / 180.0f;
        float radianAngle = FixedMath.cos(srcWidth);
        float angleRadY = -FixedMath.sin(srcWidth);
        int X0 = viewportW - x;
        int Y0 = viewportH - y;
        int X1 = X0 + dstWidth - 1;
        int Y1 = Y0;
        int X2 = X1;
        int Y2 = Y0 + dstHeight - 1;
        int X3 = X0;
        int Y3 = Y2;
        // corners of the source rectangle after rotation
        int rotX0 = FixedMath.round(radianAngle * X0 - angleRadY * Y0);
        int rotY0 = FixedMath.round(angleRadY * X0 + radianAngle * Y0);
        int rotX1 = FixedMath.round(radianAngle * X1 - angleRadY * Y1);
        int rotY1 = FixedMath.round(angleRadY * X1 + radianAngle * Y1);
        int rotX2 = FixedMath.round(radianAngle * X2 - angleRadY * Y2);
        int rotY2 = FixedMath.round(angleRadY * X2 + radianAngle * Y2);
        int rotX3 = FixedMath.round(radianAngle * X3 - angleRadY * Y3);
        int rotY3 = FixedMath.round(angleRadY * X3 + radianAngle * Y3);
        // Worked example for 90 degrees (cos 0, sin 1): a 4 by 2 source with X0 and Y0 at 0 has
        // corners (0,0), (3,0), (3,1) and (0,1). They rotate to (0,0), (0,-3), (1,-3) and (1,0),
        // so the box spans x 0 to 1 and y -3 to 0 before (x, y) is added.
        int atLeastX = minOfFour(rotX0, rotX1, rotX2, rotX3);
        int atMostX = maxOfFour(rotX0, rotX1, rotX2, rotX3);
        int atLeastY = minOfFour(rotY0, rotY1, rotY2, rotY3);
        int atMostY = maxOfFour(rotY0, rotY1, rotY2, rotY3);
        int boundLeft = atLeastX + x;
        int boundRight = atMostX + x;
        int boundTop = atLeastY + y;
        int boundBottom = atMostY + y;
        // Only the vertical span of the box is passed to context.contains, and when it reports
        // false nothing is drawn.
        if (!context.contains(dst, boundTop, boundBottom)) {
            return;
        }
        short _clipLeft = dst.clipLeft;
        short _clipRight = dst.clipRight;
        short _clipUp = dst.clipTop;
        short _clipDown = dst.clipBottom;
        char _srcWitdh = src.width;
        char _srcHeight = src.height;
        if (blend) {
            ImageStruct struct = drawer.imageUtilsGetStruct();
            drawer.imageUtilsPrepareCopy(struct, src.imageHandle, dst.imageHandle, dst.bufferOffset, srcH);
            for (int xRot = atLeastX; xRot <= atMostX; xRot++) {
                for (int yRot = atLeastY; yRot <= atMostY; yRot++) {
                    int xViewport = xRot + x;
                    int yViewport = yRot + y;
                    // Destination clip bounds are inclusive on all four sides.
                    if (xViewport >= _clipLeft && xViewport <= _clipRight && yViewport >= _clipUp && yViewport <= _clipDown) {
                        // Applies the transpose of the corner rotation, which is its inverse, so
                        // each destination pixel finds the source pixel that lands on it. In the
                        // 90-degree example, box point (0,-3) maps back to (3,0).
                        int xSrc = FixedMath.round(xRot * radianAngle + yRot * angleRadY) - X0;
                        int ySrc = FixedMath.round(-xRot * angleRadY + yRot * radianAngle) - Y0;
                        // srcW mirrors the column, so column 0 becomes width - 1.
                        if (srcW) {
                            xSrc = _srcWitdh - xSrc - 1;
                        }
                        if (xSrc >= 0 && ySrc >= 0 && xSrc < _srcWitdh && ySrc < _srcHeight) {
                            drawer.imageUtilsCopy(struct, xSrc, ySrc, xViewport, yViewport);
                        }
                    }
                }
            }
        } else {
            // At 0 degrees both products are 0, because one edge has no y change and the other no
            // x change. For any source at least 2 by 2, smallRect is then false and no sample is
            // skipped on that test.
            int min = IntMath.abs((rotX0 - rotX1) * (rotY0 - rotY1)) * 2 + IntMath.abs((rotX1 - rotX2) * (rotY1 - rotY2)) * 2;
            int newSize = (boundRight - boundLeft) * (boundBottom - boundTop);
            // small areas only sample inside the source clip grown by one pixel
            boolean smallRect = newSize <= min;
            int minX = src.clipLeft - 1;
            int maxX = src.clipRight + 1;
            int minY = src.clipTop - 1;
            int maxY = src.clipBottom + 1;
            ImageStruct struct = drawer.imageUtilsGetStruct();
            drawer.imageUtilsPrepareRead(struct, src.imageHandle, dst.bufferOffset);
            drawer.imageUtilsPrepareDraw(struct, dst.imageHandle, srcH);
            for (int xRot = atLeastX; xRot <= atMostX; xRot++) {
                for (int yRot = atLeastY; yRot <= atMostY; yRot++) {
                    int xViewport = xRot + x;
                    int yViewport = yRot + y;
                    if (xViewport < _clipLeft || xViewport > _clipRight || yViewport < _clipUp || yViewport > _clipDown) {
                        continue;
                    }
                    float xSrc = xRot * radianAngle + yRot * angleRadY - X0;
                    float ySrc = -xRot * angleRadY + yRot * radianAngle - Y0;
                    if (srcW) {
                        xSrc = _srcWitdh - xSrc - 1.0f;
                    }
                    // Example: an xSrc of 2.4 gives neighbour columns 2 and 3.
                    int X0n = FixedMath.floor(xSrc);
                    int Y0n = FixedMath.floor(ySrc);
                    int X1n = X0n + 1;
                    int Y1n = Y0n + 1;
                    boolean outOfRangeX0Y0 = X0n < minX || X0n > maxX || Y0n < minY || Y0n > maxY;
                    boolean outOfRangeX1Y1 = X1n < minX || X1n > maxX || Y1n < minY || Y1n > maxY;
                    boolean outOfRange = outOfRangeX0Y0 || outOfRangeX1Y1;
                    if (smallRect && outOfRange) {
                        continue;
                    }
                    // Neighbours outside the source size read as 0. A pixel whose four neighbours
                    // are all 0 is not drawn.
                    int v00 = X0n >= 0 && Y0n >= 0 && X0n < dstWidth && Y0n < dstHeight ? drawer.imageUtilsRead(struct, X0n, Y0n) : 0;
                    int v10 = X1n >= 0 && Y0n >= 0 && X1n < dstWidth && Y0n < dstHeight ? drawer.imageUtilsRead(struct, X1n, Y0n) : 0;
                    int v01 = X0n >= 0 && Y1n >= 0 && X0n < dstWidth && Y1n < dstHeight ? drawer.imageUtilsRead(struct, X0n, Y1n) : 0;
                    int v11 = X1n >= 0 && Y1n >= 0 && X1n < dstWidth && Y1n < dstHeight ? drawer.imageUtilsRead(struct, X1n, Y1n) : 0;
                    if (v00 != 0 || v10 != 0 || v01 != 0 || v11 != 0) {
                        int v = Interpolator.interpolate(v00, v10, v01, v11, xSrc, ySrc, X0n, Y0n);
                        drawer.imageUtilsDraw(struct, v, xViewport, yViewport);
                    }
                }
            }
        }
    }

    private static final int minOfFour(int a, int b, int c, int d) {
        return FixedMath.min(FixedMath.min(FixedMath.min(a, b), c), d);
    }

    private static final int maxOfFour(int a, int b, int c, int d) {
        return FixedMath.max(FixedMath.max(FixedMath.max(a, b), c), d);
    }
}
