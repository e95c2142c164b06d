/*
 * Static helpers for packed 32-bit ARGB pixels and for raw byte access. They cover channel shifts
 * and masks, endian-aware reads from a ByteSource, 24-bit little-endian access to the global
 * Memory, power-of-two alignment, byte flag fields, gray conversion, and switches driven by
 * PlatformConfig flags. Every method is static and keeps no state, so callers may combine them
 * freely. FormatUtils uses the layout selectors and alignToMask to size image rows and buffers.
 */
package com.pelreRix.selroTra;

import selroTra.selroTra.ByteSource;
import selroTra.selroTra.selroTra.BitUtils;

public class PixelUtils {
    public static final int ALPHA_SHIFT = 24;
    public static final int RED_SHIFT = 16;
    public static final int GREEN_SHIFT = 8;
    public static final int BLUE_SHIFT = 0;
    public static final int BYTE_MASK = 255;
    public static final byte ALL_BITS = -1;
    public static final int ALPHA_MASK = BYTE_MASK << ALPHA_SHIFT;
    public static final int RED_MASK = BYTE_MASK << RED_SHIFT;
    public static final int GREEN_MASK = BYTE_MASK << GREEN_SHIFT;
    public static final int BLUE_MASK = BYTE_MASK << BLUE_SHIFT;

    /**
     * Treats the index as a count of 4-byte words from the source's base address: index 3 reads at
     * address + 12.
     */
    public static int readWord(ByteSource bs, int index) {
        return bs.readInt(bs.getAddress() + (index << 2));
    }

    public static void writeWord(ByteSource bs, int index, int value) {
        bs.writeInt(bs.getAddress() + (index << 2), value);
    }

    /**
     * With escape true the byte at offset is least significant (little-endian); with escape false
     * it is most significant (big-endian). Each lower byte is masked after shifting so a negative
     * byte's sign bits can't overwrite the bytes above it. The top byte needs no mask because
     * shifting it by 24 pushes any extra sign bits out of the int.
     */
    public static int readInt(ByteSource bs, int offset, boolean escape) {
        if (escape) {
            return (BitUtils.byteAt(bs, offset) & BYTE_MASK)
                    | ((((BitUtils.byteAt(bs, offset + 1) << 8) & 65280)
                    | (((BitUtils.byteAt(bs, offset + 2) << 16) & RED_MASK)
                    | (BitUtils.byteAt(bs, offset + 3) << ALPHA_SHIFT))));
        }
        return (BitUtils.byteAt(bs, offset + 3) & BYTE_MASK)
                | ((((BitUtils.byteAt(bs, offset + 2) << 8) & 65280)
                | (((BitUtils.byteAt(bs, offset + 1) << 16) & RED_MASK)
                | (BitUtils.byteAt(bs, offset) << ALPHA_SHIFT))));
    }

    /**
     * Uses the same byte order rule as readInt for two bytes; the char cast keeps the 16-bit value
     * unsigned.
     */
    public static char readChar(ByteSource bs, int offset, boolean escape) {
        int result;
        if (escape) {
            result = (BitUtils.byteAt(bs, offset) & BYTE_MASK)
                    | (((BitUtils.byteAt(bs, offset + 1) << 8) & 65280));
        } else {
            result = (BitUtils.byteAt(bs, offset + 1) & BYTE_MASK)
                    | (((BitUtils.byteAt(bs, offset) << 8) & 65280));
        }
        return (char) result;
    }

    public static int readUnsignedByte(ByteSource bs, int offset) {
        return BitUtils.byteAt(bs, offset) & BYTE_MASK;
    }

    public static int toUnsignedByte(int b) {
        return b & BYTE_MASK;
    }

    public static int readMemoryByte(int address) {
        return selroTra.selroTra.Memory.getInstance().readByte(address) & BYTE_MASK;
    }

    /**
     * Little-endian: the byte at address is lowest, so the result is always in 0..16777215 because
     * readMemoryByte masks each byte.
     */
    public static int readMemory24(int address) {
        int b0 = readMemoryByte(address);
        int b1 = readMemoryByte(address + 1) << 8;
        return (readMemoryByte(address + 2) << 16) | b1 | b0;
    }

    /**
     * Writes the low three bytes lowest first, matching readMemory24; the top byte of value is
     * dropped.
     */
    public static void writeMemory24(int address, int value) {
        byte b0 = (byte) value;
        byte b1 = (byte) (value >> 8);
        byte b2 = (byte) (value >> 16);
        selroTra.selroTra.Memory.getInstance().writeByte(address, b0);
        selroTra.selroTra.Memory.getInstance().writeByte(address + 1, b1);
        selroTra.selroTra.Memory.getInstance().writeByte(address + 2, b2);
    }

    /**
     * The alignment must be a power of two, since alignment - 1 is used as a bit mask: alignTo(13,
     * 8) gives 16, and an aligned value is returned unchanged.
     */
    public static int alignTo(int value, int alignment) {
        return alignToMask(value, alignment - 1);
    }

    /**
     * Adding the mask and then clearing its bits rounds up: value 7 with mask 1 gives 8.
     */
    public static int alignToMask(int value, int mask) {
        return (value + mask) & (~mask);
    }

    /**
     * Halves the 7 once for every two steps of d: d 0 or 1 gives 7, 2 or 3 gives 3, 4 or 5 gives
     * 1, and 6 or more gives 0.
     */
    public static int maskForDepth(int d) {
        return 7 >>> (d >> 1);
    }

    /**
     * True only when every bit of items is set; items 0 is always true.
     */
    public static boolean hasFlags(byte set, int items) {
        return (set & items) == items;
    }

    public static byte setFlags(byte set, int items) {
        return (byte) (set | items);
    }

    public static byte clearFlags(byte set, int items) {
        return (byte) (set & (~items));
    }

    public static byte withFlags(byte set, int items, boolean value) {
        return value ? setFlags(set, items) : clearFlags(set, items);
    }

    /**
     * The byte is sign-extended before the shift, so the mask is what removes the copied sign
     * bits.
     */
    public static byte extractBits(byte value, int offset, int mask) {
        return (byte) ((value >> offset) & mask);
    }

    /**
     * Clears the field before writing and masks the new bits first, so neighbouring bits are kept:
     * value 0, offset 2, mask 3, bits 5 gives 4.
     */
    public static byte insertBits(byte value, int offset, int mask, int bits) {
        int bits2 = (bits & mask) << offset;
        return setFlags(clearFlags(value, mask << offset), bits2);
    }

    /**
     * Keeps the low 24 bits, which hold red, green and blue, and sets alpha to 0.
     */
    public static int stripAlpha(int argb) {
        return argb & 16777215;
    }

    /**
     * alphaOf returns 0..255, and casting 255 to byte gives -1, which equals ALL_BITS.
     */
    public static boolean isAlphaOpaque(int argb) {
        return isOpaqueByte((byte) alphaOf(argb));
    }

    public static boolean isAlphaTransparent(int argb) {
        return isZeroByte((byte) alphaOf(argb));
    }

    public static boolean isOpaqueByte(byte alpha) {
        return alpha == ALL_BITS;
    }

    public static boolean isZeroByte(byte alpha) {
        return alpha == 0;
    }

    public static int alphaOf(int argb) {
        // The unsigned shift gives 0..255; signedAlphaOf below sign-extends, so alpha 128 there
        // comes back as -128.
        return argb >>> ALPHA_SHIFT;
    }

    public static int signedAlphaOf(int argb) {
        return argb >> ALPHA_SHIFT;
    }

    public static int redOf(int argb) {
        return (argb >> RED_SHIFT) & BYTE_MASK;
    }

    public static int greenOf(int argb) {
        return (argb >> GREEN_SHIFT) & BYTE_MASK;
    }

    public static int blueOf(int argb) {
        return (argb >> BLUE_SHIFT) & BYTE_MASK;
    }

    /**
     * Components are not masked, so each must be in 0..255 or it will spill into the next channel.
     */
    public static int packRgb(int r, int g, int b) {
        return (r << RED_SHIFT) | (g << GREEN_SHIFT) | (b << BLUE_SHIFT);
    }

    public static int packArgb(int a, int r, int g, int b) {
        return setAlpha(a, packRgb(r, g, b));
    }

    public static int setAlpha(int a, int rgb) {
        return (a << ALPHA_SHIFT) | rgb;
    }

    public static int packOpaqueRgb(int r, int g, int b) {
        return ALPHA_MASK | packRgb(r, g, b);
    }

    public static int withFullAlpha(int rgb) {
        return ALPHA_MASK | rgb;
    }

    public static int toGray(int rgb) {
        return luma(redOf(rgb), greenOf(rgb), blueOf(rgb));
    }

    // Weighted sum in 14-bit fixed point; the weights add up to 16384.
    public static int luma(int r, int g, int b) {
        return ((3483 * r) + (11718 * g) + (1183 * b)) >> 14;
    }

    /**
     * Returns c unchanged when PlatformConfig flags the platform as big-endian; otherwise it
     * rebuilds c from its two bytes through BitUtils.
     */
    public static char swapChar(char c) {
        return com.pelreRix.selroTra.bosStackF.PlatformConfig.EmbIsBigEndian
                ? c
                : BitUtils.joinChars(BitUtils.highByte(c), BitUtils.lowByte(c));
    }

    // Swaps the bytes of each 16-bit half and exchanges the halves.
    public static int swapInt(int i) {
        return com.pelreRix.selroTra.bosStackF.PlatformConfig.EmbIsBigEndian
                ? i
                : BitUtils.joinInts(swapChar(BitUtils.highWord(i)), swapChar(BitUtils.lowWord(i)));
    }

    public static boolean isMemoryXYLayout() {
        return com.pelreRix.selroTra.bosStackF.PlatformConfig.EmbIsMemoryXYLayout;
    }

    public static boolean isByteXYLayout() {
        return com.pelreRix.selroTra.bosStackF.PlatformConfig.EmbIsByteXYLayout;
    }

    /**
     * Returns x when PlatformConfig flags an XY memory layout, otherwise y; FormatUtils uses this
     * to choose between a width and a height.
     */
    public static int selectByMemoryLayout(int x, int y) {
        return isMemoryXYLayout() ? x : y;
    }

    public static int selectByByteLayout(int x, int y) {
        return isByteXYLayout() ? x : y;
    }

    /**
     * Only depths 1, 2, 5 and 7 are rejected; every other value, including 0 and negative values,
     * returns true.
     */
    public static boolean isSupportedDepth(int bpp) {
        switch (bpp) {
            case 1:
            case 2:
            case 5:
            case 7:
                return false;
            default:
                return true;
        }
    }
}
