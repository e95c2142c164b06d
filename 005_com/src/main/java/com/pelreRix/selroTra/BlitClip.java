/*
 * Clips a blit rectangle against the clip bounds of the sprite passed as source and, if any area
 * remains, writes the clipped size and start points into a BlitClip parameter block. The rectangle
 * is first oriented by transform. It is then trimmed at the left, top, right and bottom edges, in
 * that order. Each trim shifts sx or sy only for the transforms listed in its switch.
 */
package com.pelreRix.selroTra;

import runtime.core.BlitBase;
import runtime.core.Context;

public class BlitClip
extends BlitBase {
    /**
     * Slot offsets that match the literals clipBlitMode passes to setParam: 4 and 6 take the size,
     * 0 and 2 the source start, and 8 and 10 the destination start.
     */
    public static final int OFFSET_X = 0;
    public static final int OFFSET_Y = 2;
    public static final int OFFSET_WIDTH = 4;
    public static final int OFFSET_HEIGHT = 6;
    public static final int OFFSET_CLIP_LEFT = 8;
    public static final int OFFSET_CLIP_TOP = 10;
    public static final int OFFSET_EXTRA = 12;

    public BlitClip(char capacity) {
        super(capacity);
    }
    public BlitClip(int capacity) {
        super(capacity);
    }
    public BlitClip(Context context, char offset) {
        super(context, offset);
    }
    public BlitClip(Context context, int offset) {
        super(context, offset);
    }

    /**
     * Clips with transform 0, where width and height stay unswapped and only the left and top
     * trims shift the source start.
     */
    public static boolean clipBlit(BlitClip params, Bitmap context, Sprite source, int sx, int sy, int width, int height, int dx, int dy) {
        return BlitClip.clipBlitMode(params, context, source, sx, sy, width, height, dx, dy, 0);
    }

    public static boolean clipBlitMode(BlitClip params, Bitmap context, Sprite source, int sx, int sy, int width, int height, int dx, int dy, int transform) {
        short clipLeft = source.clipLeft;
        short clipRight = source.clipRight;
        short clipTop = source.clipTop;
        short clipBottom = source.clipBottom;
        int w = 0;
        int h = 0;
        // w and h are the extents along the destination x and y axes. Example: transform 1 with
        // width 20 and height 10 gives w 10 and h 20. A transform outside 0 to 7 leaves both at 0.
        switch (transform) {
            case 0: 
            case 3: 
            case 4: 
            case 6: {
                w = width;
                h = height;
                break;
            }
            case 1: 
            case 2: 
            case 5: 
            case 7: {
                w = height;
                h = width;
            }
        }
        // Example: dx -3 with clipLeft 0 cuts 3 columns and moves dx to 0. For transform 0 it also
        // advances sx from 0 to 3. Transforms not listed keep their source start.
        if (dx < clipLeft) {
            int overflowX = clipLeft - dx;
            w -= overflowX;
            dx = clipLeft;
            switch (transform) {
                case 0: {
                    sx += overflowX;
                    break;
                }
                case 1: {
                    sy += overflowX;
                    break;
                }
                case 6: {
                    sx += overflowX;
                    break;
                }
                case 7: {
                    sy += overflowX;
                    break;
                }
                default: {
                    break;
                }
            }
        }
        // Same trim on the top edge. Only transforms 0 to 3 shift the source start here: 0 and 3
        // through sy, 1 and 2 through sx.
        if (dy < clipTop) {
            int overflowY = clipTop - dy;
            h -= overflowY;
            dy = clipTop;
            switch (transform) {
                case 0: {
                    sy += overflowY;
                    break;
                }
                case 1: {
                    sx += overflowY;
                    break;
                }
                case 2: {
                    sx += overflowY;
                    break;
                }
                case 3: {
                    sy += overflowY;
                    break;
                }
                default: {
                    break;
                }
            }
        }
        // clipRight is inclusive, hence the +1. Example: dx 90 and clipRight 99 leave w = 10. For
        // transforms 2 to 5 the source start is advanced by the cut count; with an old w of 15 it
        // grows by 5.
        if (dx + w > clipRight) {
            int overflow4W = -dx + (clipRight + 1);
            switch (transform) {
                case 2: {
                    sy += w - overflow4W;
                    break;
                }
                case 3: {
                    sx += w - overflow4W;
                    break;
                }
                case 4: {
                    sx += w - overflow4W;
                    break;
                }
                case 5: {
                    sy += w - overflow4W;
                    break;
                }
            }
            w = overflow4W;
        }
        // Mirrors the right edge on the inclusive bottom bound. Transforms 4 to 7 advance the source
        // start by the rows cut off.
        if (dy + h > clipBottom) {
            int overflow4H = -dy + (clipBottom + 1);
            switch (transform) {
                case 4: {
                    sy += h - overflow4H;
                    break;
                }
                case 5: {
                    sx += h - overflow4H;
                    break;
                }
                case 6: {
                    sy += h - overflow4H;
                    break;
                }
                case 7: {
                    sx += h - overflow4H;
                    break;
                }
            }
            h = overflow4H;
        }
        // Nothing is locked or written unless both extents stay positive, so a false return leaves
        // params unchanged.
        if (w > 0 && h > 0) {
            context.lockRows(source, dy, dy + h - 1);
            switch (transform) {
                case 0: 
                case 3: 
                case 4: 
                case 6: {
                    // The size is stored in source orientation, so swapped transforms put h in the
                    // width slot. Each char cast keeps only the low 16 bits of its value.
                    params.setParam(4, (char) w);
                    params.setParam(6, (char) h);
                    break;
                }
                case 1: 
                case 2: 
                case 5: 
                case 7: {
                    params.setParam(4, (char) h);
                    params.setParam(6, (char) w);
                }
            }
            params.setParam(0, (char) sx);
            params.setParam(2, (char) sy);
            params.setParam(8, (char) dx);
            params.setParam(10, (char) dy);
            return true;
        }
        return false;
    }
}
