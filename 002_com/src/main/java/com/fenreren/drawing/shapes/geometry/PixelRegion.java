/*
 * Holds four edges, which set changes together and the getters return unchanged; nothing checks
 * that left <= right or top <= bottom.
 */
package com.fenreren.drawing.shapes.geometry;

/**
 * A rectangle of pixels, edges included.
 */
public class PixelRegion {

	private int left;
	private int top;
	private int right;
	private int bottom;

	public void set(int left, int top, int right, int bottom) {
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
	}

	public int getLeft() {
		return left;
	}

	public int getTop() {
		return top;
	}

	public int getRight() {
		return right;
	}

	public int getBottom() {
		return bottom;
	}
}
