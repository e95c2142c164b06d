/*
 * Loads indexed images: load builds an InfoRecord and passes it, this object, buffer and bitDepth
 * to Renderer.render, and colorOf turns an index into a MicroUI color.
 */
package com.fenreren.bosStackC.selroTra.render;

import com.fenreren.graphics.image.header.InfoRecord;
import com.fenreren.graphics.image.header.RecordBase;
import com.fenreren.graphics.image.source.PaletteSource;
import com.fenreren.graphics.image.source.Renderer;

import ej.duik.Display;

public class PaletteImage extends AbstractImage implements PaletteSource {

	public PaletteImage(Display display, int size, int depth) {
		super(display, size, depth);
	}

	@Override
	protected void load(byte[] file, boolean ext) {
		InfoRecord header = createHeader(file, ext);
		Renderer.render(header, this, buffer, bitDepth);
	}
	
	@Override
	public int colorOf(RecordBase record, int index) {
		// The index itself is converted as a display color; the record is not consulted.
		return toMicroUIColor(index);
	}

}
