/*
 * Fixed-layout record whose first three 4-byte slots hold DataSource references and whose fourth
 * holds an int; SectionCache.loadGlyph fills slots one to three with data ranges and the fourth
 * with a length.
 */
package com.pelreRix.selroTra.selroTra;

import selroTra.selroTra.Struct;
import selroTra.selroTra.DataSource;

public class HeaderRecord extends Struct {

	public HeaderRecord(char size) {
		super(size);
	}

	public HeaderRecord(int size) {
		super(size);
	}

	public HeaderRecord(DataSource source, char size) {
		super(source, size);
	}

	public HeaderRecord(DataSource source, int size) {
		super(source, size);
	}

	/**
	 * Slot offsets step by 4: 0, 4, 8, 12 and 16.
	 */
	public final static int FIRST_OFFSET = 0;
	public final static int SECOND_OFFSET = FIRST_OFFSET + 4;
	public final static int THIRD_OFFSET = SECOND_OFFSET + 4;
	public final static int FOURTH_OFFSET = THIRD_OFFSET + 4;
	public final static int FIFTH_OFFSET = FOURTH_OFFSET + 4;

	/**
	 * loadGlyph sets second and third to null for tiled sections, so readers must expect null
	 * here.
	 */
	public DataSource getThird() {
		return ((DataSource) getReference(THIRD_OFFSET));
	}

	public DataSource setThird(DataSource value) {
		return ((DataSource) setReference(THIRD_OFFSET,
				value));
	}

	public DataSource getSecond() {
		return ((DataSource) getReference(SECOND_OFFSET));
	}

	public DataSource setSecond(DataSource value) {
		return ((DataSource) setReference(SECOND_OFFSET,
				value));
	}

	public DataSource getFirst() {
		return ((DataSource) getReference(FIRST_OFFSET));
	}

	public DataSource setFirst(DataSource value) {
		return ((DataSource) setReference(FIRST_OFFSET,
				value));
	}

}
