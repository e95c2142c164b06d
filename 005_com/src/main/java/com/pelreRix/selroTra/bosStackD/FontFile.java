/*
 * Reads and updates fields of a font header through static accessors that each take a FontFile
 * positioned at the header start. isFontHeader compares bytes 0 to 6 with a fixed seven-character
 * signature and requires byte 7 to equal 5. Byte 9 holds flag bits read by the isFlag*Set methods,
 * and its FLAG_128 bit also gates readCharAt18. Byte 8 packs the small fields used by getBitCount
 * and getGlyphStride, and the 16-bit fields at offsets 10 to 30 pass through
 * ArabicTextRenderer.shapeChar. setDataOffset and getVersion share the int at offset 32.
 */
package com.pelreRix.selroTra.bosStackD;

import selroTra.selroTra.BlitBase;
import selroTra.selroTra.Context;

import com.pelreRix.selroTra.Flags;

/**
 * Accessors for the fields of a font header.
 */
public class FontFile extends BlitBase
{

    /**
     * Each constructor passes its arguments unchanged to the matching BlitBase constructor; the
     * forms differ only in the type of position handed on and in whether a Context goes with it.
     */
    public FontFile(char address)
    {
        super(address);
    }
    public FontFile(int pc)
    {
        super(pc);
    }

    public FontFile(Context threadContext, char address)
    {
        super(threadContext, address);
    }

    public FontFile(Context threadContext, int pc)
    {
        super(threadContext, pc);
    }

    private static final int HEADER_SIZE    = 12;
    private static final int FLAGS_OFFSET   = 3;
    private static final int SIZE_OFFSET    = 2;

    /**
     * Bit masks tested against byte 9 by the isFlag*Set methods; setDataOffset sets FLAG_128 in
     * the same byte.
     */
    private static final int NONE_FLAG      = 0x00;
    private static final int FLAG_128       = 0x80;
    private static final int FLAG_64        = 0x40;
    private static final int FLAG_32        = 0x20;
    private static final int FLAG_16        = 0x10;
    private static final int FLAG_8         = 0x08;

    /**
     * Byte offsets from the header start: single bytes up to 9 and at 20 to 23, 16-bit fields at
     * the even offsets from 10 to 30, and the int at 32 that getVersion and setDataOffset use.
     */
    public static final int OFFSET_0        = 0;
    public static final int OFFSET_1        = 1;
    public static final int OFFSET_2        = 2;
    public static final int OFFSET_3        = 3;
    public static final int OFFSET_4        = 4;
    public static final int OFFSET_5        = 5;
    public static final int OFFSET_6        = 6;
    public static final int OFFSET_7        = 7;
    public static final int OFFSET_8        = 8;
    public static final int OFFSET_9        = 9;
    public static final int OFFSET_10       = 10;
    public static final int OFFSET_12       = 12;
    public static final int OFFSET_14       = 14;
    public static final int OFFSET_16       = 16;
    public static final int OFFSET_18       = 18;
    public static final int OFFSET_20       = 20;
    public static final int OFFSET_21       = 21;
    public static final int OFFSET_22       = 22;
    public static final int OFFSET_23       = 23;
    public static final int OFFSET_24       = 24;
    public static final int OFFSET_26       = 26;
    public static final int OFFSET_28       = 28;
    public static final int OFFSET_30       = 30;
    public static final int OFFSET_32       = 32;
    public static final int OFFSET_36       = 36;

    public static boolean isFontHeader(FontFile address)
    {
        // All eight comparisons must hold; && stops at the first mismatching byte, so later bytes
        // are read only while the prefix matches.
        return ( ((address.readByte(OFFSET_0) == 'M'&& address.readByte(OFFSET_1) == 'E'
            && address.readByte(OFFSET_2) ==  'J')
            && (address.readByte(OFFSET_3) == '_'
            && address.readByte(OFFSET_4) == 'F'&& address.readByte(OFFSET_5) == 'N'
            && address.readByte(OFFSET_6) == 'T')) && (address.readByte(OFFSET_7) == 5));
    }

    public static boolean isFlag8Set(FontFile address)
    {
        return Flags.isSet(address.readByte(OFFSET_9), FLAG_8);
    }

    public static boolean isFlag128Set(FontFile address)
    {
        return Flags.isSet(address.readByte(OFFSET_9), FLAG_128);
    }

    public static boolean isFlag32Set(FontFile address)
    {
        return Flags.isSet(address.readByte(OFFSET_9), FLAG_32);
    }

    public static boolean isFlag64Set(FontFile address)
    {
        return Flags.isSet(address.readByte(OFFSET_9), FLAG_64);
    }

    public static boolean isFlag16Set(FontFile address)
    {
        return Flags.isSet(address.readByte(OFFSET_9), FLAG_16);
    }

    public static int getBitCount(FontFile address)
    {
        // Returns a power of two taken from a field of byte 8: if Flags.getBits yields 3, the
        // result is 1 << 3 = 8.
        return 1 << (Flags.getBits(address.readByte(OFFSET_8), 0, 3));
    }

    public static int getGlyphStride(FontFile address)
    {
          // Multiplies a factor from byte 8 by the 16-bit field at offset 16: with getBits
          // returning 1 and readCharAt16 returning 10, the stride is (2 + 1) * 10 = 30.
          return (2 + Flags.getBits(address.readByte(OFFSET_8),2,3))*readCharAt16(address);
    }

    public static char readCharAt10(FontFile address)
    {
        return ArabicTextRenderer.shapeChar(address.readChar(OFFSET_10));
    }

    public static char readCharAt12(FontFile address)
    {
        return ArabicTextRenderer.shapeChar(address.readChar(OFFSET_12));
    }

    public static char readCharAt14(FontFile address)
    {
        return ArabicTextRenderer.shapeChar(address.readChar(OFFSET_14));
    }

    public static char readCharAt16(FontFile address)
    {
        return ArabicTextRenderer.shapeChar(address.readChar(OFFSET_16));
    }

    public static char readCharAt18(FontFile address)
    {
        // The field at offset 18 is read only while FLAG_128 is set in byte 9; otherwise 0 is
        // returned, which cannot be told apart from a stored zero.
        if (isFlag128Set(address))
            return ArabicTextRenderer.shapeChar(address.readChar(OFFSET_18));
        else
            return 0x0000;
    }

    public static int readByteAt20(FontFile address)
    {
        // Each of the four bytes at 20 to 23 is widened to int and passed through
        // Flags.toUnsigned.
        return Flags.toUnsigned((int) address.readByte(OFFSET_20));
    }

    public static int readByteAt21(FontFile address)
    {
        return Flags.toUnsigned((int) address.readByte(OFFSET_21));
    }

    public static int readByteAt22(FontFile address)
    {
        return Flags.toUnsigned((int) address.readByte(OFFSET_22));
    }

    public static int readByteAt23(FontFile address)
    {
        return Flags.toUnsigned((int) address.readByte(OFFSET_23));
    }

    public static int readIntAt24(FontFile address)
    {
        // These four read a 16-bit char at offsets 24 to 30 and return the shaped value widened to
        // int.
        return ArabicTextRenderer.shapeChar(address.readChar(OFFSET_24));
    }

    public static int readIntAt26(FontFile address)
    {
        return ArabicTextRenderer.shapeChar(address.readChar(OFFSET_26));
    }

    public static int readIntAt28(FontFile address)
    {
        return ArabicTextRenderer.shapeChar(address.readChar(OFFSET_28));
    }

    public static int readIntAt30(FontFile address)
    {
        return ArabicTextRenderer.shapeChar(address.readChar(OFFSET_30));
    }

    public static void setDataOffset(FontFile address, int offset)
    {
        // Sets FLAG_128 in byte 9 before storing the value, so readCharAt18 returns its field
        // after this call; the int goes to offset 32, the slot getVersion reads back.
        address.writeByte(OFFSET_9, Flags.setFlag(address.readByte(OFFSET_9), FLAG_128 ));
        address.writeInt(OFFSET_32, ArabicTextRenderer.shapeCode(offset));
    }

    public static boolean isVersion(FontFile address, int version)
    {
        // True only when the int at offset 32, as returned by getVersion, equals the argument.
        return version == getVersion(address);
    }

    public static int getVersion(FontFile address)
    {
        return ArabicTextRenderer.shapeCode(address.readInt(OFFSET_32));
    }
}
