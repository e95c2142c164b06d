/*
 * Plots single pixels into the display backend through a writer chosen per sprite. setup must run
 * first, because it fills the static writer, backend, buffer handle and color that putPixel and
 * the draw helpers use. Being static, that state holds one sprite at a time for all callers. Color
 * work goes to the ColorMixer that ClipProvider returns on each lookup.
 */
package com.pelreRix.selroTra.pelreRix;

import com.pelreRix.selroTra.Bitmap;
import com.pelreRix.selroTra.Flags;
import com.pelreRix.selroTra.Sprite;
import com.pelreRix.selroTra.bosStackF.DisplayBackend;

import runtime.blend.BlendState;

public class PixelPlotter {
    private static PixelWriter writer;
    private static DisplayBackend displayBuffer;
    private static int bufferId;
    private static int pixelColor;

    public static void flushFrame() {
        // Only looks up the current ColorMixer and discards it.
        PixelPlotter.currentClip();
    }

    public static void setup(Sprite sprite) {
        int color = sprite.bufferOffset;
        if (sprite.isLocked()) {
            // Locked sprites force the top byte of transparentColor to 0xFF, so 0x00123456 becomes
            // 0xFF123456.
            PixelPlotter.setBlendPair(color, sprite.transparentColor | 0xFF000000);
        } else {
            PixelPlotter.currentClip().selectMode(color);
            writer = Flags.alphaOf(color) == 255 ? new ArgbWriter() : new LcdWriter();
        }
        displayBuffer = ((Bitmap) com.fenreren.bosStackC.a.getDisplaySystem()).backend;
        bufferId = sprite.imageHandle;
        pixelColor = color;
    }

    public static void putPixel(int x, int y, int alpha) {
        writer.write(x, y, alpha);
    }

    /**
     * computePixel takes y first, then offset, then x.
     */
    public static int lookupPixel(int x, int y, int offset) {
        return PixelPlotter.currentClip().computePixel(y, offset, x);
    }

    private static ColorMixer currentClip() {
        return PixelPlotter.resolveClip();
    }

    private static ColorMixer resolveClip() {
        return ClipProvider.current();
    }

    static void drawArgb(int x, int y, int alpha) {
        displayBuffer.drawARGBPixel(bufferId, x, y, PixelPlotter.currentClip().toArgb(alpha));
    }

    static void drawLcd(int x, int y, int alpha) {
        int color = PixelPlotter.currentClip().toLcd(alpha);
        displayBuffer.drawLCDPixel(bufferId, x, y, color);
    }

    static void drawBlended(int x, int y, int alpha) {
        // Full alpha writes the color saved by setup directly. Any other alpha reads the LCD pixel
        // and blends onto it.
        if (alpha == 255) {
            displayBuffer.drawARGBPixel(bufferId, x, y, pixelColor);
        } else {
            PixelPlotter.blendOntoLcd(x, y, alpha);
        }
    }

    static void blendOntoLcd(int x, int y, int alpha) {
        int current = displayBuffer.readLCDPixel(bufferId, x, y);
        displayBuffer.drawARGBPixel(bufferId, x, y, PixelPlotter.currentClip().blend(current, alpha));
    }

    /**
     * When prepareBlending accepts the two BlendState holders, applyBlend gets the values read
     * back from them after that call. Otherwise prepare gets the original arguments.
     */
    private static void setBlendPair(int shiftTable, int colorTable) {
        BlendState shiftInfo = new BlendState(0);
        BlendState colorInfo = new BlendState(0);
        shiftInfo.set(0, shiftTable);
        colorInfo.set(0, colorTable);
        if (((Bitmap) com.fenreren.bosStackC.a.getDisplaySystem()).backend.prepareBlending(shiftInfo, colorInfo)) {
            PixelPlotter.currentClip().applyBlend(shiftInfo.get(0), colorInfo.get(0));
            writer = new BlendWriter();
        } else {
            PixelPlotter.currentClip().prepare(shiftTable, colorTable);
            writer = new PlainWriter();
        }
    }
}
