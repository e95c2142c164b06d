/*
 * Declares a Struct subclass whose eight public entry offsets run from 0 to 28 in steps of 4. It
 * adds no methods of its own, so all reading and writing go through Struct.
 */
package com.pelreRix.selroTra.bosStackD;

import selroTra.selroTra.DataSource;
import selroTra.selroTra.Struct;

public class FontTable extends Struct {

	public static final int ENTRY_OFFSET_0 = 0;

	public static final int ENTRY_OFFSET_4 = 4;

	public static final int ENTRY_OFFSET_8 = 8;

	public static final int ENTRY_OFFSET_12 = 12;

	public static final int ENTRY_OFFSET_16 = 16;

	public static final int ENTRY_OFFSET_20 = 20;

	public static final int ENTRY_OFFSET_24 = 24;

	public static final int ENTRY_OFFSET_28 = 28;

	/**
	 * Constructors forward to Struct unchanged, with or without a DataSource first.
	 */
	public FontTable(final char value) {
		super(value);
	}

	public FontTable(final int value) {
		super(value);
	}

	public FontTable(final DataSource sObj, final char value) {
		super(sObj, value);
	}

	public FontTable(final DataSource sObj, final int value) {
		super(sObj, value);
	}
}
