/*
 * Maps each pixel of target's image onto a four-corner quad and stores the result on the sprite
 * passed as source. Rows run from last to first, starting on the edge from q3 to q2 and moving one
 * row step toward the edge from q0 to q1 on each pass. Within a row, the columns also run from
 * last to first, starting at the q2 end. After every visible pixel and its cell corners are
 * stored, source's bufferOffset is stored last.
 */
package com.pelreRix.selroTra.selroTra;

import runtime.core.Context;
import runtime.core.ImageStruct;
import runtime.core.util.CharTable;

import com.pelreRix.selroTra.Bitmap;
import com.pelreRix.selroTra.Flags;
import com.pelreRix.selroTra.Sprite;
import com.pelreRix.selroTra.bosStackF.DisplayBackend;

public class ImageCopier {
    public static final void drawQuadMapped(Bitmap context, Sprite target, Sprite source, Context quad) {
        int passedOffset = source.bufferOffset;
        int sourceSurface = target.imageHandle;
        DisplayBackend singleton = context.backend;
        ImageStruct buffer = singleton.imageUtilsGetStruct();
        singleton.imageUtilsPrepareRead(buffer, sourceSurface, passedOffset);
        // fixed-point fraction bits used for the edge interpolation
        int scaleBits = 20;
        char srcWidth = target.width;
        char srcHeight = target.height;
        int q0x = Flags.readField(quad, 0);
        int q0y = Flags.readField(quad, 1);
        int q1x = Flags.readField(quad, 2);
        int q1y = Flags.readField(quad, 3);
        int q2x = Flags.readField(quad, 4);
        int q2y = Flags.readField(quad, 5);
        int q3x = Flags.readField(quad, 6);
        int q3y = Flags.readField(quad, 7);
        // Per-row steps of the two side edges in 20-bit fixed point, and all four divide by the
        // height. Coordinates must stay within -2048 to 2047 or the shift by 20 overflows int. A
        // zero height or width throws ArithmeticException.
        int verticalDeltaX = (q0y - q3y << scaleBits) / srcHeight;
        int verticalDeltaY = (q1y - q2y << scaleBits) / srcHeight;
        int horizontalDeltaX = (q0x - q3x << scaleBits) / srcHeight;
        int horizontalDeltaY = (q1x - q2x << scaleBits) / srcHeight;
        int[] buff = new int[8];
        // Example: q3y 5 becomes 5 << 20, which is 5242880, and >> 20 brings back the whole part,
        // rounding toward negative infinity.
        int leftYFixed = q3y << scaleBits;
        int leftXFixed = q2y << scaleBits;
        int leftStepFixed = (leftXFixed - leftYFixed) / srcWidth;
        int rightYFixed = q3x << scaleBits;
        int rightXFixed = q2x << scaleBits;
        int rightStepFixed = (rightXFixed - rightYFixed) / srcWidth;
        int i = srcHeight;
        while (--i >= 0) {
            int newRightXFixed = rightYFixed + horizontalDeltaX;
            int newRightYFixed = rightXFixed + horizontalDeltaY;
            int newLeftXFixed = leftYFixed + verticalDeltaX;
            int newLeftYFixed = leftXFixed + verticalDeltaY;
            int newRightStepFixed = (newRightYFixed - newRightXFixed) / srcWidth;
            int newLeftStepFixed = (newLeftYFixed - newLeftXFixed) / srcWidth;
            int itLeftYFixed = leftXFixed;
            int itLeftYsFixed = newLeftYFixed;
            int itRightXFixed = rightXFixed;
            int itRightXsFixed = newRightYFixed;
            // buff holds four x, y pairs: slots 0 and 1 on the next edge, 6 and 7 on the current
            // one. Each column moves the old pairs into slots 2 to 5, so the eight values trace
            // one cell's corners.
            buff[0] = itRightXsFixed >> scaleBits;
            buff[1] = itLeftYsFixed >> scaleBits;
            buff[6] = itRightXFixed >> scaleBits;
            buff[7] = itLeftYFixed >> scaleBits;
            int j = srcWidth;
            while (--j >= 0) {
                int tmpRightStepX = itRightXFixed - rightStepFixed;
                int tmpRightStepY = itRightXsFixed - newRightStepFixed;
                int tmpLeftStepX = itLeftYFixed - leftStepFixed;
                int tmpLeftStepY = itLeftYsFixed - newLeftStepFixed;
                buff[2] = buff[0];
                buff[3] = buff[1];
                buff[4] = buff[6];
                buff[5] = buff[7];
                buff[0] = tmpRightStepY >> scaleBits;
                buff[1] = tmpLeftStepY >> scaleBits;
                buff[6] = tmpRightStepX >> scaleBits;
                buff[7] = tmpLeftStepX >> scaleBits;
                // j and i are the pixel's own column and row in the image prepared for reading
                // above.
                int v = singleton.imageUtilsRead(buffer, j, i);
                ImageCopier.drawMapped(context, source, buff, v);
                itRightXFixed = tmpRightStepX;
                itRightXsFixed = tmpRightStepY;
                itLeftYFixed = tmpLeftStepX;
                itLeftYsFixed = tmpLeftStepY;
            }
            rightYFixed = newRightXFixed;
            rightXFixed = newRightYFixed;
            leftYFixed = newLeftXFixed;
            leftXFixed = newLeftYFixed;
            rightStepFixed = newRightStepFixed;
            leftStepFixed = newLeftStepFixed;
        }
        context.store(source, passedOffset);
    }

    private static void drawMapped(Bitmap context, Sprite target, int[] quadSourcePos, int pixelInfo) {
        // Pixels that Flags.isTransparent reports as transparent store nothing. Other pixels store
        // their value first, then the eight corner numbers packed by CharTable.pack.
        if (!Flags.isTransparent(pixelInfo)) {
            context.store(target, pixelInfo);
            context.store(target, CharTable.pack(quadSourcePos));
        }
    }
}
