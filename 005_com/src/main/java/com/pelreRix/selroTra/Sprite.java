/*
 * Holds an image handle, its size, an inclusive clip rectangle and a byte of flag bits, all read
 * by BlitClip, PixelPlotter and the renderers. init sets every field but transparentColor and
 * resets the clip to the whole image. resize does the same for size and clip only while bit 1 is
 * set.
 */
package com.pelreRix.selroTra;

public class Sprite
implements PixelConstants, FlagConstants, com.fenreren.bosStackC.d {
    public static final int NO_FLAG = -1;
    public static final int FLAG_VISIBLE = 1;
    public static final int FLAG_FLIPPED = 2;
    public static final int FLAG_LOCKED = 4;
    public static final int FLAG_ALPHA = 16;
    public static final int FLAG_OPAQUE = 32;
    protected static final int DEFAULT_ORIGIN = 6;
    public int imageHandle;
    public int bufferOffset;
    public int transparentColor;
    public char width;
    public char height;
    public short clipLeft;
    public short clipTop;
    public short clipRight;
    public short clipBottom;
    public byte flags;

    public void release() {
    }

    @Override
    public int a() {
        return this.imageHandle;
    }

    protected void initSprite(int imageHandle, int width, int height) {
        this.init(imageHandle, width, height, true, false, false);
    }

    /**
     * Same as initBare. Only initSprite sets bit 1, which resize and isDrawable depend on.
     */
    public void initPlain(int imageHandle, int width, int height) {
        this.init(imageHandle, width, height, false, false, false);
    }

    protected void initBare(int imageHandle, int width, int height) {
        this.init(imageHandle, width, height, false, false, false);
    }

    protected void init(int imageHandle, int width, int height, boolean isVisible, boolean isFlipped, boolean isLocked) {
        this.imageHandle = imageHandle;
        this.width = (char)width;
        this.height = (char)height;
        // Starting from 0 drops any bits left by an earlier init, and bits 16 and 32 always end
        // clear.
        this.flags = Flags.withFlag((byte) 0, 1, isVisible);
        this.flags = Flags.withFlag(this.flags, 2, isFlipped);
        this.flags = Flags.withFlag(this.flags, 4, isLocked);
        this.flags = Flags.withFlag(this.flags, 16, false);
        this.flags = Flags.withFlag(this.flags, 32, false);
        this.clipLeft = 0;
        this.clipTop = 0;
        // Inclusive bounds: width 100 gives clipRight 99, and width 0 gives -1, leaving no column
        // inside.
        this.clipRight = (short)(width - 1);
        this.clipBottom = (short)(height - 1);
        this.bufferOffset = 0;
    }

    protected boolean resize(int newWidth, int newHeight) {
        if (!Flags.hasFlag(this.flags, 1)) {
            return false;
        }
        this.width = (char)newWidth;
        this.height = (char)newHeight;
        this.clipLeft = 0;
        this.clipTop = 0;
        this.clipRight = (short)(newWidth - 1);
        this.clipBottom = (short)(newHeight - 1);
        return true;
    }

    public void onUpdate() {
    }

    public void copyTo(Sprite target, boolean includeClip) {
        // Reinitialises target with this image and size. Its clip is reset to the full image
        // rather than copied, bit 2 is always set, and bit 4 is set when includeClip is false.
        target.init(this.imageHandle, this.width, this.height, Flags.hasFlag(this.flags, 1), true, !includeClip);
    }

    public boolean isEnabled() {
        return true;
    }

    /**
     * Tests bit 32, which init clears, so this is true only after other code sets that bit.
     */
    public boolean isLocked() {
        return Flags.hasFlag(this.flags, 32);
    }

    public boolean isDrawable() {
        return Flags.hasFlag(this.flags, 1);
    }
}
