/*
 * Works out pixel-format sizing from a format code and image dimensions. Format 0 is first
 * resolved to a concrete code from the backend's bits per pixel. The PixelUtils layout flags
 * decide whether width or height is the dimension used. computeRowPixels gives an element count,
 * rounded up to a whole byte for formats below 8 bits per pixel. computeImageBytes gives a byte
 * count, and getDefaultBits gives a fixed per-format value.
 */
package com.pelreRix.selroTra.bosStackF;

import com.pelreRix.selroTra.PixelUtils;

public class FormatUtils {

    /**
     * Format 0 is first resolved from the backend depth. Unknown formats give 0. Sub-byte formats
     * round the dimension up by the shift: a width of 7 with shift 1 gives 4.
     */
    public static int computeRowPixels(GraphicsBackend backend, byte format, int width, int height) {
        int shift;
        switch (resolveFormat(backend, format)) {
            case 0:
            case 2:
            case 3:
            case 8:
            case 9:
            case 10:
            case 16:
                return PixelUtils.selectByMemoryLayout(width, height);
            case 4:
            case 5:
            case 6:
                // These 16-bit formats round the dimension up to an even count: 5 becomes 6.
                return PixelUtils.alignToMask(PixelUtils.selectByMemoryLayout(width, height), 1);
            case 7:
            case 13:
            case 17:
                shift = 1;
                break;
            case 11:
            case 14:
            case 18:
                shift = 2;
                break;
            case 12:
            case 15:
                shift = 3;
                break;
            default:
                return 0;
        }
        // Under the byte XY flag the rounded width or the plain height is used; without it, the
        // plain width or the rounded height is used; the memory XY flag picks within each pair.
        // Shift 3 with width 10 under both flags gives (10 + 7) >> 3 = 2.
        return PixelUtils.selectByByteLayout(PixelUtils.selectByMemoryLayout((width + (1 << shift) - 1) >> shift, height), PixelUtils.selectByMemoryLayout(width, (height + (1 << shift) - 1) >> shift));
    }

    /**
     * Format codes that resolve to 0 or 1, or are unknown, give 0.
     */
    public static int computeImageBytes(GraphicsBackend backend, byte format, int width, int height, int frames) {
        switch (resolveFormat(backend, format)) {
            case 2:
                // Multi-byte and 8-bit formats multiply one selected dimension by frames and by
                // the bytes per pixel. With the memory XY flag, height is selected, which is the
                // reverse of computeRowPixels.
                return (PixelUtils.selectByMemoryLayout(height, width) * frames) * 32 / 8;
            case 3:
                return (PixelUtils.selectByMemoryLayout(height, width) * frames) * 24 / 8;
            case 4:
            case 5:
            case 6:
                return (PixelUtils.selectByMemoryLayout(height, width) * frames) * 16 / 8;
            case 7:
            case 13:
            case 17:
                // Sub-byte formats ignore frames, pad one dimension to whole bytes, and multiply
                // it by the other. Format 12 with width 10 and height 3 under the byte XY flag
                // gives 16 * 3 / 8 = 6 bytes.
                return (PixelUtils.alignToMask(PixelUtils.selectByByteLayout(width, height), 1) * PixelUtils.selectByByteLayout(height, width)) * 4 / 8;
            case 8:
            case 9:
            case 10:
            case 16:
                return (PixelUtils.selectByMemoryLayout(height, width) * frames) * 8 / 8;
            case 11:
            case 14:
            case 18:
                return (PixelUtils.alignToMask(PixelUtils.selectByByteLayout(width, height), 3) * PixelUtils.selectByByteLayout(height, width)) * 2 / 8;
            case 12:
            case 15:
                return (PixelUtils.alignToMask(PixelUtils.selectByByteLayout(width, height), 7) * PixelUtils.selectByByteLayout(height, width)) / 8;
            default:
                return 0;
        }
    }

    /**
     * Every listed code from 0 to 18 returns 12; any other value returns 0.
     */
    public static int getDefaultBits(byte format) {
        switch (format) {
            case 0:
                return 12;
            case 1:
                return 12;
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
                return 12;
            case 9:
            case 10:
                return 12;
            default:
                return 0;
        }
    }

    /**
     * Depths with no match, such as 3, leave format 0 unresolved; any nonzero format is returned
     * as is.
     */
    private static byte resolveFormat(GraphicsBackend backend, byte nativeFormat) {
        if (nativeFormat == 0) {
            int ppbrs = backend.getNbBitsPerPixel();
            switch (ppbrs) {
                case 1:
                    return 15;
                case 2:
                    return 14;
                case 4:
                    return 13;
                case 8:
                    return 8;
                case 16:
                    return 4;
                case 24:
                    return 3;
                case 32:
                    return 2;
            }
        }
        return nativeFormat;
    }
}
