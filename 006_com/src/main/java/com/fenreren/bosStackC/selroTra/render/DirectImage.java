/*
 * Loads images whose pixels hold raw display color values: load wraps the file in an InfoRecord
 * and passes the header, this object as the DirectSource, and buffer to Blitter.blit.
 */
package com.fenreren.bosStackC.selroTra.render;

import com.fenreren.graphics.image.header.RecordBase;
import com.fenreren.graphics.image.source.Blitter;
import com.fenreren.graphics.image.source.DirectSource;
import com.fenreren.graphics.image.source.PixelSource;

import ej.duik.Display;

public class DirectImage extends AbstractImage implements DirectSource {

	public DirectImage(Display display, int size, int depth) {
		super(display, size, depth);
	}

	@Override
	protected void load(byte[] file, boolean ext) {
		RecordBase header = createHeader(file, ext);
		Blitter.blit(header, this, buffer);
	}
	
	@Override
	public int pixelValue(RecordBase record, PixelSource cursor) {
		// Reads one pixel of bitDepth bits from the cursor, e.g. depth 16 uses read16.
		switch (bitDepth) {
		case 8:  return cursor.read8();
		case 16: return cursor.read16();
		case 24: return cursor.read24();
		case 32: return cursor.read32();
		// Depths other than 8, 16, 24 and 32 give 0 and leave the cursor untouched.
		default: return 0;
		}
	}
	
	@Override
	public int readColor(RecordBase record, PixelSource cursor) {
		// The raw value is taken as a display color and converted to MicroUI form.
		return toMicroUIColor(pixelValue(record, cursor));
	}
	
}
