/*
 * Offscreen image base that converts colors both ways through the inherited colorModel and wraps
 * the file bytes in an InfoRecord header. DirectImage and PaletteImage extend it and override
 * load. Flush does nothing and the format is reported as 0.
 */
package com.fenreren.bosStackC.selroTra.render;

import com.fenreren.graphics.offscreen.ColorConverter;
import com.fenreren.graphics.offscreen.OffscreenRenderer;
import com.fenreren.graphics.image.header.InfoRecord;

import ej.duik.Display;

public abstract class AbstractImage extends OffscreenRenderer implements ColorConverter {

	/**
	 * Bits per stored pixel; DirectImage picks its read width from it and PaletteImage hands it to
	 * Renderer.render.
	 */
	protected final int bitDepth;

	public AbstractImage(Display display, int size, int depth) {
		super(display, size);
		bitDepth = depth;
	}

	@Override
	public int toDisplayColor(int color) {
		return colorModel.microUIColorToDisplayColor(color);
	}

	@Override
	public int toMicroUIColor(int color) {
		return colorModel.displayColorToMicroUIColor(color);
	}

	@Override
	public void flush() {}

	@Override
	public int getFormat() {
		return 0;
	}

	protected InfoRecord createHeader(byte[] file, boolean ext) {
		return new InfoRecord(file, ext);
	}

}
