/*
 * Tag subtype defining kind codes for none, short, int, long and byte items; its constructors
 * forward unchanged to Tag, and the codes go unused within it.
 */
package com.fenreren.graphics.image.header;

import platform.data.ByteSource;
import platform.data.Tag;

public class ItemRef extends Tag {
	
	public static final int KIND_NONE = 0;
	public static final int KIND_SHORT = 2;
	public static final int KIND_INT = 4;
	public static final int KIND_LONG = 5;
	public static final int KIND_BYTE = 6;
	
	public ItemRef(char dim) {
		super(dim);
	}
	
	public ItemRef(int dim) {
		super(dim);
	}
	
	public ItemRef(ByteSource file, char index) {
		super(file, index);
	}
	
	public ItemRef(ByteSource file, int index) {
		super(file, index);
	}
	
}
