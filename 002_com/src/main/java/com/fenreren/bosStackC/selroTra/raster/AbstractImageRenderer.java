package com.fenreren.bosStackC.selroTra.raster;

import com.fenreren.display.image.OffscreenRenderer;
import com.fenreren.display.image.PixelRenderer;
import com.fenreren.bosStackC.selroTra.stream.ByteArrayReader;
import com.fenreren.bosStackC.selroTra.stream.OffsetByteArrayReader;

import ej.duik.Display;

public abstract class AbstractImageRenderer extends OffscreenRenderer implements PixelRenderer {
	
	/**
	 * Are image bytes organised by column or by line ?
	 */
	protected final boolean transposed;

	public AbstractImageRenderer(Display display, int flags, boolean transposed) {
		super(display,flags);
		this.transposed = transposed;
	}

	/**
	 * bytes is wrapped, not copied; renderers see offset 0 as byte 8, and the first 8 bytes are
	 * never read here.
	 */
	@Override
	public void render(byte[] bytes, boolean bigEndian) {
		// Create reader.
		OffsetByteArrayReader reader = new OffsetByteArrayReader(bytes, bigEndian);
		// Skip the 8-byte header.
		reader.setOffset(8);
		// Render pixels.
		renderPixels(reader);
	}

	/**
	 * Offsets given to the stream are relative to the start of the pixel data.
	 */
	protected abstract void renderPixels(ByteArrayReader stream);

	/**
	 * Pixel values from renderPixels are taken as display colors and converted to MicroUI colors
	 * before drawing.
	 */
	public void setPixel(int x, int y, int color) {
		super.drawPixel(x, y, toArgb(color));
	}
	/**
	 * Converts the color as Java int from the display color model to the MicroUI color model.
	 *
	 * @param color
	 *            - the color as a Java int.
	 * @return the color as a Java int with the MicroUI color model.
	 */
	@Override
	public int toArgb(int color) {
		// The display's pixels have no transparency.
		return 0xFF000000 | display.displayColorToMicroUIColor(color);
	}

	/**
	 * Converts the color as Java int in the MicroUI color model to the display color model.
	 *
	 * @param color
	 *            - the color as a Java int with the MicroUI color model.
	 * @return the color as a Java int.
	 */
	@Override
	public int fromArgb(int color) {
		return display.microUIColorToDisplayColor(color);
	}

}
