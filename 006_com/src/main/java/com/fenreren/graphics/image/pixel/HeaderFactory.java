/*
 * Abstract offscreen renderer whose createHeader wraps the file bytes and flag in a CoreRecord
 * with a 12-byte header.
 */
package com.fenreren.graphics.image.pixel;

import com.fenreren.graphics.offscreen.OffscreenRenderer;
import com.fenreren.graphics.image.header.CoreRecord;

import ej.duik.Display;

public abstract class HeaderFactory extends OffscreenRenderer {

	public HeaderFactory(Display display, int size) {
		super(display, size);
	}

	protected CoreRecord createHeader(byte[] file, boolean ext) {
		return new CoreRecord(file, ext);
	}

}
