package com.fenreren.drawing.shapes.geometry;

/**
 * The eight octants of a circle an arc covers. Octant k spans the angles 45k to 45k + 45 degrees,
 * counter-clockwise from 3 o'clock. The mask marks the octants the arc covers whole (bits 0-7) and
 * the octants holding an end of the arc (bits 8-15), whose pixels need an angle test.
 */
public class SectorMask {

	/**
	 * The mask of the arc running counter-clockwise from startAngle to endAngle (degrees, start in
	 * [0, 360)) around the centre (x, y).
	 */
	public static int sectorIndex(int x, int y, int startAngle, int endAngle) {
		int startOctant = (startAngle % 360) / 45;
		int endOctant = ((endAngle == 0 ? 360 : endAngle) + 44) / 45 - 1;
		endOctant = (endOctant % 8 + 8) % 8;
		int mask = 1 << (8 + startOctant) | 1 << (8 + endOctant);
		boolean wraps = startOctant == endOctant && (startAngle == endAngle || ((endAngle - startAngle) % 360 + 360) % 360 > 180);
		for (int octant = wraps || startOctant != endOctant ? (startOctant + 1) % 8 : endOctant; octant != endOctant || wraps; octant = (octant + 1) % 8) {
			if (octant == startOctant) {
				break;
			}
			mask |= 1 << octant;
		}
		return mask;
	}

	/** Whether the arc covers the octant whole. */
	public static boolean isStartSector(int mask, int octant) {
		return (mask & 1 << octant) != 0;
	}

	/** Whether an end of the arc lies in the octant. */
	public static boolean isEndSector(int mask, int octant) {
		return (mask & 1 << (8 + octant)) != 0;
	}

	/** The shift of an end point in the octant: one pixel right in the right half. */
	public static int octantOffsetX(int octant) {
		return octant < 2 || octant > 5 ? 1 : 0;
	}

	/** The shift of an end point in the octant: one pixel down in the lower half. */
	public static int octantOffsetY(int octant) {
		return octant > 3 ? 1 : 0;
	}
}
