/*
 * Field-based header view naming offsets for bytes-per-pixel, bit count and plane, with static
 * helpers that derive a row byte count and an image size.
 */
package com.fenreren.graphics.image.header;

import platform.data.ByteSource;
import platform.data.util.BitUtils;

public class BitmapInfo extends FieldBase {
	
	public static final int BYTES_PER_PIXEL_OFFSET = 10;
	public static final int BIT_COUNT_OFFSET = 11;
	public static final int PLANE_OFFSET = 12;
	
	public BitmapInfo(char dim) {
		super(dim);
	}
	
	public BitmapInfo(int dim) {
		super(dim);
	}
	
	public BitmapInfo(ByteSource file, char index) {
		super(file, index);
	}
	
	public BitmapInfo(ByteSource file, int index) {
		super(file, index);
	}
	
	public static int getRowBytes(BitmapInfo bmi) {
		// One more than BitUtils.highestBit of the bit-count field.
		return BitUtils.highestBit(bmi.getField(BIT_COUNT_OFFSET)) + 0x0001;
	}
	
	public static int getImageSize(BitmapInfo bmi) {
		// Row bytes times the field at offset 10.
		return getRowBytes(bmi) * bmi.getField(BYTES_PER_PIXEL_OFFSET);
	}
	
}
