package com.fenreren.drawing.shapes.geometry;

/**
 * Distance field of a thick segment from (x0, y0) to (x1, y1), with x0 != x1: the centre line's y
 * at a column, the vertical extent of the stroke, and the squared distance from a pixel to the
 * segment (to the nearer end point beyond the ends, which rounds the caps).
 */
public class DistanceGrid {

	private int x0, y0, x1, y1;
	private float reach;

	/**
	 * @param scale
	 *            width of the faded crown
	 * @param width
	 *            width of the stroke
	 */
	public void init(int x0, int y0, int x1, int y1, int scale, int width) {
		this.x0 = x0;
		this.y0 = y0;
		this.x1 = x1;
		this.y1 = y1;
		this.reach = width / 2f + scale;
	}

	/** Sets the region to the box of the segment. */
	public void fill(PixelRegion region) {
		region.set(Math.min(x0, x1), Math.min(y0, y1), Math.max(x0, x1), Math.max(y0, y1));
	}

	private float slope() {
		return (float) (y1 - y0) / (x1 - x0);
	}

	/** The rows a column spans, crown and round caps included. */
	public float getThickness() {
		return 2 * reach * (1 + Math.abs(slope())) + 2;
	}

	public float centerYAt(int x) {
		return y0 + (x - x0) * slope();
	}

	public float distanceAt(int x, int y) {
		float dx = x1 - x0;
		float dy = y1 - y0;
		float t = ((x - x0) * dx + (y - y0) * dy) / (dx * dx + dy * dy);
		t = Math.max(0, Math.min(1, t));
		float px = x0 + t * dx - x;
		float py = y0 + t * dy - y;
		return px * px + py * py;
	}
}
