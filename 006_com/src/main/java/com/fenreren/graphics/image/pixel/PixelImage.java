/*
 * Base for images whose pixels are one-byte indexes into a color table in the same file. load
 * wraps the bytes in a BitmapHeader and hands it to Blitter.blit, readColor takes an 8-bit index
 * from the cursor, and a subclass resolves it through readPixelAt.
 */
package com.fenreren.graphics.image.pixel;

import com.fenreren.graphics.offscreen.OffscreenRenderer;
import com.fenreren.graphics.image.header.BitmapHeader;
import com.fenreren.graphics.image.header.RecordBase;
import com.fenreren.graphics.image.source.Blitter;
import com.fenreren.graphics.image.source.DirectSource;
import com.fenreren.graphics.image.source.PixelSource;

import ej.duik.Display;

public abstract class PixelImage extends OffscreenRenderer implements DirectSource {

	public PixelImage(Display display, int size) {
		super(display, size);
	}

	@Override
	protected void load(byte[] file, boolean ext) {
		BitmapHeader header = new BitmapHeader(file, ext);
		Blitter.blit(header, this, buffer);
	}

	@Override
	public int pixelValue(RecordBase record, PixelSource cursor) {
		// Each pixel is one byte, so at most 256 table entries are reachable.
		return cursor.read8();
	}

	@Override
	public int readColor(RecordBase record, PixelSource cursor) {
		// The cast relies on the record being the BitmapHeader built in load; any other RecordBase
		// throws ClassCastException.
		BitmapHeader header = (BitmapHeader)record;
		int index = pixelValue(header, cursor);
		return readPixelAt(header, index);
	}

	protected abstract int readPixelAt(BitmapHeader header, int index);

}
