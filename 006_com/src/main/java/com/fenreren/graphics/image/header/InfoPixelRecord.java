/*
 * FieldBase record naming offsets 10 and 12 for width and height; its constructors forward
 * unchanged to FieldBase.
 */
package com.fenreren.graphics.image.header;

import platform.data.ByteSource;

public class InfoPixelRecord extends FieldBase {
	
	public static final int WIDTH_OFFSET = 10;
	public static final int HEIGHT_OFFSET = 12;
	
	public InfoPixelRecord(char dim) {
		super(dim);
	}
	
	public InfoPixelRecord(int dim) {
		super(dim);
	}
	
	public InfoPixelRecord(ByteSource file, char index) {
		super(file, index);
	}
	
	public InfoPixelRecord(ByteSource file, int index) {
		super(file, index);
	}
	
}
