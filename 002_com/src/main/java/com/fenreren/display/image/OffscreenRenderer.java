package com.fenreren.display.image;

import ej.duik.Display;
import ej.duik.Offscreen;

/**
 * Common base class for renderers based on ej.duik.Offscreen objects.
 */
public abstract class OffscreenRenderer implements Drawable {
	public final Display display;
	public final Offscreen offscreen;
	public final int id;
	/**
	 * Caches the renderer's width to avoid frequent offscreen access.
	 */
	
	public final int width;
	/**
	 * Caches the renderer's height to avoid frequent offscreen access.
	 */
	
	public final int height;

	@Override
	public int getId() {
		return id;
	}
	
	/**
	 * @param offscreenID  id of the target offscreen
	 */
	public OffscreenRenderer(Display display, int offscreenID) {
		this.display = display;
		this.id = offscreenID;
		// The offscreen is looked up once; width and height are read from it here and never
		// refreshed.
		this.offscreen = display.getOffscreen(offscreenID);
		this.width = offscreen.getWidth();
		this.height = offscreen.getHeight();
	}

	/**
	 * Renders a set of encoded bytes into the current offscreen image.
	 * @param encodedData  data to process
	 */
	public abstract void render(byte[] encodedData, boolean keepBackground);

	/**
	 * Does nothing by default; subclasses override it when an offscreen needs finalizing.
	 */
	@Override
	public void finish() {
	}
	
	/**
	 * Plots a pixel on the offscreen. No clipping region.
	 * @param x  destination column
	 * @param y  destination row
	 * @param nativeColor  raw color in the image's native format
	 */
	public void drawPixel(int x, int y, int nativeColor) {
		// No bounds check here; coordinates go straight to the offscreen.
		offscreen.drawPixel(x, y, nativeColor);
	}
	
	protected int select(boolean test, int ifTrue, int ifFalse) {
		return test ? ifTrue : ifFalse;
	}
}
