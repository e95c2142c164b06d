/*
 * Extends B with static helpers that read and write fields of a font header, each taking the
 * header as its first argument. hasMagic checks eight leading positions, and every flag helper
 * tests the value that l returns at index 9. The other readers take values from fixed indices 8
 * through 32 through l, j or i and pass them to o helpers. writeTableValue is the only writer: it
 * updates index 9 and index 32, and readTableOffset reads index 32 back.
 */
package com.pelreRix.selroTra.bosStackD;

import selroTra.selroTra.B;
import selroTra.selroTra.s;

import com.pelreRix.selroTra.o;

public class FontHeader extends B {

	private static final int HEADER_OFFSET_12 = 12;
	private static final int FLAG_SHIFT_3 = 3;
	private static final int FLAG_SHIFT_2 = 2;
	private static final int FLAG_SHIFT_0 = 0;
	private static final int FLAG_MASK_128 = 128;
	private static final int FLAG_MASK_64 = 64;
	private static final int FLAG_MASK_32 = 32;
	private static final int FLAG_MASK_16 = 16;
	private static final int FLAG_MASK_8 = 8;

	public static final int MAGIC_OFFSET = 0;

	public static final int VERSION_OFFSET = 1;

	public static final int FLAGS_OFFSET = 2;

	public static final int SIZE_OFFSET = 3;

	public static final int WIDTH_OFFSET = 4;

	public static final int HEIGHT_OFFSET = 5;

	public static final int ASCENT_OFFSET = 6;

	public static final int DESCENT_OFFSET = 7;

	public static final int FIRST_CHAR_OFFSET = 8;

	public static final int LAST_CHAR_OFFSET = 9;

	public static final int DEFAULT_CHAR_OFFSET = 10;

	public static final int NAME_OFFSET = 12;

	public static final int EXTRA_OFFSET = 14;

	public static final int KERNING_OFFSET = 16;

	public static final int ENCODING_OFFSET = 18;

	public static final int BLOCK_OFFSET_20 = 20;

	public static final int BLOCK_OFFSET_21 = 21;

	public static final int BLOCK_OFFSET_22 = 22;

	public static final int BLOCK_OFFSET_23 = 23;

	public static final int TABLE_OFFSET_24 = 24;

	public static final int TABLE_OFFSET_26 = 26;

	public static final int TABLE_OFFSET_28 = 28;

	public static final int TABLE_OFFSET_30 = 30;

	public static final int TABLE_OFFSET_32 = 32;
	
	public static final int TABLE_OFFSET_36 = 36;

	/**
	 * Each constructor forwards its arguments unchanged to B. The char and int forms differ only
	 * in the type passed, and the last two add an s first.
	 */
	public FontHeader(final char value) {
		super(value);
	}

	public FontHeader(final int value) {
		super(value);
	}

	public FontHeader(final s sObj, final char value) {
		super(sObj, value);
	}

	public FontHeader(final s sObj, final int value) {
		super(sObj, value);
	}

	// Checks the "MEJ_FNT" signature followed by format version 5.
	public static boolean hasMagic(final FontHeader header) {
		// All eight positions must match. Because && stops at the first mismatch, a header that
		// fails at index 0 has only that one position read.
		return header.l(0) == 77 && header.l(1) == 69 && header.l(2) == 74 && header.l(3) == 95 && header.l(4) == 70
				&& header.l(5) == 78
				&& header.l(6) == 84 && header.l(7) == 5;
	}

	/**
	 * The five flag helpers differ only in the mask passed to o.a with the value at index 9: 16
	 * here, then 64, 32, 128 and 8, each a single power of two.
	 */
	public static boolean hasFlag16(final FontHeader header) {
		return o.a(header.l(9), 16);
	}

	public static boolean hasFlag64(final FontHeader header) {
		return o.a(header.l(9), 64);
	}

	public static boolean hasFlag32(final FontHeader header) {
		return o.a(header.l(9), 32);
	}

	public static boolean hasFlag128(final FontHeader header) {
		return o.a(header.l(9), 128);
	}

	public static boolean hasFlag8(final FontHeader header) {
		return o.a(header.l(9), 8);
	}

	public static int getBitDepth(final FontHeader header) {
		// The shift turns the o.a result into a power of two: a result of 0 gives 1, 2 gives 4 and
		// 3 gives 8.
		return 1 << o.a(header.l(8), 0, 3);
	}

	public static int getRowBytes(final FontHeader header) {
		// Adds 2 to the o.a result before multiplying by the char at index 16. For example, a
		// result of 1 and a char of 10 give (1 + 2) * 10 = 30.
		return (o.a(header.l(8), 2, 3) + 2)
				* readCharAt16(header);
	}

	public static char readFirstChar(final FontHeader header) {
		// readFirstChar, readLastChar, readDefaultChar and readCharAt16 read j at indices 10, 12,
		// 14 and 16, two apart, and pass each result to o.a.
		return o.a(header.j(10));
	}

	public static char readLastChar(final FontHeader header) {
		return o.a(header.j(12));
	}

	public static char readDefaultChar(final FontHeader header) {
		return o.a(header.j(14));
	}

	public static char readCharAt16(final FontHeader header) {
		return o.a(header.j(16));
	}

	public static char readEncodingChar(final FontHeader header) {
		// Index 18 is read only when hasFlag128 is true. Otherwise the char zero is returned
		// without touching it.
		return hasFlag128(header) ? o.a(header.j(18)) : '\0';
	}

	public static int readIntAt20(final FontHeader header) {
		// Indices 20 to 23 are each read with l and cast to int before o.a, while indices 24 to 30
		// use j in steps of two.
		return o.a((int) header.l(20));
	}

	public static int readIntAt21(final FontHeader header) {
		return o.a((int) header.l(21));
	}

	public static int readIntAt22(final FontHeader header) {
		return o.a((int) header.l(22));
	}

	public static int readIntAt23(final FontHeader header) {
		return o.a((int) header.l(23));
	}

	public static int readIntAt24(final FontHeader header) {
		return o.a(header.j(24));
	}

	public static int readIntAt26(final FontHeader header) {
		return o.a(header.j(26));
	}

	public static int readIntAt28(final FontHeader header) {
		return o.a(header.j(28));
	}

	public static int readIntAt30(final FontHeader header) {
		return o.a(header.j(30));
	}

	public static void writeTableValue(final FontHeader header, final int value) {
		// Index 9 is rewritten through o.b with mask 128, the same mask that hasFlag128 tests and
		// that gates readEncodingChar. After that, o.o of the value is stored at index 32.
		header.a(9, o.b(header.l(9), 128));
		header.a(32, o.o(value));
	}

	public static boolean matchesTableOffset(final FontHeader header, final int value) {
		// readTableOffset reads i at index 32 through o.o, the same helper writeTableValue applies
		// before storing, so a value just written is compared through matching conversions.
		return value == readTableOffset(header);
	}

	public static int readTableOffset(final FontHeader header) {
		return o.o(header.i(32));
	}
}
