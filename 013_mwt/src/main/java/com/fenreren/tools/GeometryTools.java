package com.fenreren.tools;

/**
 * Geometry helpers.
 */
public class GeometryTools {

	private GeometryTools() {
	}

	/**
	 * Tests whether the point (px, py) lies in the rectangle (x, y, width, height); its right and
	 * bottom edges are outside.
	 * 
	 * @return true if the rectangle contains the point
	 */
	public static boolean contains(int x, int y, int width, int height, int px, int py) {
		return px >= x && py >= y && px < x + width && py < y + height;
	}
}
