/*
 * Static helpers: thin wrappers over java.lang.Math, narrowed to float where needed, plus angle
 * normalisation and point distances built on them.
 */
package com.pelreRix.selroTra;

/**
 * Integer and float maths used by the rasterisers.
 */
public final class MathUtil {

	private MathUtil() {
	}

	public static int abs(int a) {
		// For Integer.MIN_VALUE the negation overflows, so the result stays negative.
		return a < 0 ? -a : a;
	}

	public static float abs(float a) {
		return a < 0 ? -a : a;
	}

	public static int min(int a, int b) {
		return a < b ? a : b;
	}

	public static float min(float a, float b) {
		return a < b ? a : b;
	}

	public static int max(int a, int b) {
		return a > b ? a : b;
	}

	public static float max(float a, float b) {
		return a > b ? a : b;
	}

	public static int negate(int a) {
		return -a;
	}

	public static int square(int a) {
		return a * a;
	}

	public static float square(float a) {
		return a * a;
	}

	public static float sqrt(float a) {
		return (float) Math.sqrt(a);
	}

	public static float ceil(float a) {
		return (float) Math.ceil(a);
	}

	/**
	 * The cast comes after Math.floor, so -1.5 gives -2, where a plain cast would give -1.
	 */
	public static int floor(float a) {
		return (int) Math.floor(a);
	}

	public static int round(float a) {
		return Math.round(a);
	}

	public static float sin(float radians) {
		return (float) Math.sin(radians);
	}

	public static double sin(double radians) {
		return Math.sin(radians);
	}

	public static float cos(float radians) {
		return (float) Math.cos(radians);
	}

	public static double cos(double radians) {
		return Math.cos(radians);
	}

	public static float atan2(float y, float x) {
		return (float) Math.atan2(y, x);
	}

	public static float toRadians(float degrees) {
		return (float) Math.toRadians(degrees);
	}

	/** The angle brought into (-pi, pi], the range of atan2. */
	public static float normalizeAngle(float radians) {
		float full = (float) (2 * Math.PI);
		// The remainder takes the sign of radians, so it lies in (-2pi, 2pi), and one full-turn
		// shift brings it into range: 4 rad becomes 4 - 6.283 = -2.283.
		float angle = radians % full;
		if (angle > Math.PI) {
			angle -= full;
		} else if (angle <= -Math.PI) {
			angle += full;
		}
		return angle;
	}

	public static float squaredDistance(float x1, float y1, float x2, float y2) {
		return (x2 - x1) * (x2 - x1) + (y2 - y1) * (y2 - y1);
	}

	/**
	 * Square root of the squared distance, e.g. (0,0) to (3,4) gives sqrt(25) = 5.
	 */
	public static float distance(float x1, float y1, float x2, float y2) {
		return sqrt(squaredDistance(x1, y1, x2, y2));
	}
}
