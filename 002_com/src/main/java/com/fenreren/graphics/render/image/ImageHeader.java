package com.fenreren.graphics.render.image;

import selroTra.selroTra.Struct;

/**
 * Header of a raw image in memory: width (char at 0), height (char at 2), format (byte at 4) and
 * flags (byte at 5).
 */
public class ImageHeader extends Struct {

	public ImageHeader(int address) {
		super(address);
	}

	/** Width and height are read most significant byte first, as the natives have turned them. */
	@Override
	public char readChar(int offset) {
		return (char) ((readByte(offset) & 0xFF) << 8 | (readByte(offset + 1) & 0xFF));
	}
}
