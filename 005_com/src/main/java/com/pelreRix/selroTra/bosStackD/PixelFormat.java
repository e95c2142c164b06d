/*
 * Reads five field values from a record in decoder memory at a given base address and maps each
 * through a lookup. The record holds its fields either as single bytes or, when wide, as two-byte
 * shorts. Each bitsForIndex variant names one field. Byte values go through CharTable.lookup and
 * short values through ArabicTextRenderer.shapeCode, so the width flag decides both where a field
 * is read from and which lookup maps it.
 */
package com.pelreRix.selroTra.bosStackD;

import engine.core.Decoder;
import engine.core.text.CharTable;

public class PixelFormat {
    private static final int SHIFT_1 = 2;
    private static final int SHIFT_2 = 3;
    private static final int SHIFT_3 = 4;
    private static final int SHIFT_4 = 5;
    private static final int BITS_MODE_A = 0;
    private static final int BITS_MODE_B = 1;
    private static final int OFFSET_0 = 0;
    private static final int OFFSET_2 = 2;
    private static final int OFFSET_4 = 4;
    private static final int OFFSET_6 = 6;
    private static final int OFFSET_8 = 8;
    private static final int OFFSET_10 = 10;
    public static final int BITS_BASE = 2;
    
    // size of the five fields, two bytes each when wide, else one byte each
    public static int bitsForFlag(boolean wide) {
        return wide ? 10 : 5;
    }
    
    public static int bitsForIndex(int base, boolean wide) {
        return bitsForMode(base, wide, 0, 0);
    }
    
    public static int bitsForIndexB(int base, boolean wide) {
        return bitsForMode(base, wide, 2, 1);
    }
    
    public static int bitsForIndexC(int base, boolean wide) {
        return bitsForMode(base, wide, 4, 2);
    }
    
    public static int bitsForIndexD(int base, boolean wide) {
        return bitsForMode(base, wide, 6, 3);
    }
    
    public static int bitsForIndexE(int base, boolean wide) {
        return bitsForMode(base, wide, 8, 4);
    }
    
    /**
     * Field n, counting from 0 to 4, sits at offset 2n when wide and at offset n otherwise. For
     * example, bitsForIndexD reads a short at base+6 when wide and a byte at base+3 when narrow.
     */
    private static int bitsForMode(int base, boolean wide, int wideOffset, int byteOffset) {
        return wide ? bitsFromTableB(base, wideOffset) : bitsFromTable(base, byteOffset);
    }
    
    private static int bitsFromTable(int base, int offset) {
        return CharTable.lookup(Decoder.getInstance().readByte(base + offset));
    }
    private static int bitsFromTableB(int base, int offset) {
        return ArabicTextRenderer.shapeCode(Decoder.getInstance().readShort(base + offset));
    }
}
