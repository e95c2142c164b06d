/*
 * Header with a 12-byte fixed part whose size also counts a row stride computed from the bit count
 * in data byte 11; getBaseSize gives the size without it.
 */
package com.fenreren.graphics.image.header;

import com.fenreren.microbsp.microui.Tools;

public class BitmapHeader extends RecordBase {

	public BitmapHeader(byte[] xboot, boolean endian) {
		super(xboot, endian);
	}

	@Override
	public int getHeaderSize() {
		return 12;
	}
	
	@Override
	public int getSize() {
		return super.getSize() + getRowStride();
	}
	
	public int getBaseSize() {
		return super.getSize();
	}

	public int getBitCount() {
		return Tools.getU8(data, 11);
	}

	public int getRowStride() {
		// Base 32 for image format 10, else 24; e.g. bit count 7 gives 32 * 8 / 8 = 32 bytes.
		int rs = (getImageFormat() == 10)?(32):(24);
		return rs * (getBitCount() + 1) / 8;
	}

}
