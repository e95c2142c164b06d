/*
 * FieldBase record naming a primary offset 10 and a secondary offset 12; its constructors forward
 * unchanged to FieldBase.
 */
package com.fenreren.graphics.image.header;

import platform.data.ByteSource;

public class OffsetRecord extends FieldBase {
	
	public static final int PRIMARY_OFFSET = 10;
	public static final int SECONDARY_OFFSET = 12;
	
	public OffsetRecord(char dim) {
		super(dim);
	}
	
	public OffsetRecord(int dim) {
		super(dim);
	}
	
	public OffsetRecord(ByteSource file, char index) {
		super(file, index);
	}
	
	public OffsetRecord(ByteSource file, int index) {
		super(file, index);
	}
	
}
