/*
 * FieldBase record naming a primary offset 10 and a secondary offset 12; constructors forward
 * unchanged to FieldBase.
 */
package com.fenreren.graphics.image.header;

import platform.data.ByteSource;

public class SizeRecord extends FieldBase {
	
	public static final int PRIMARY_OFFSET = 10;
	public static final int SECONDARY_OFFSET = 12;
	
	public SizeRecord(char dim) {
		super(dim);
	}
	
	public SizeRecord(int dim) {
		super(dim);
	}
	
	public SizeRecord(ByteSource file, char index) {
		super(file, index);
	}
	
	public SizeRecord(ByteSource file, int index) {
		super(file, index);
	}
	
}
