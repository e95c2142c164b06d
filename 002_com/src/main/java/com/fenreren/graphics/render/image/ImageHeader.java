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
}
