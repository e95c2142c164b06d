package ej.duik.platform;

/**
 * Stand-in for the front-panel framework's platform (ej.duik.platform): creates mutable images.
 */
public class Platform {

	public static Platform instance = new Platform();

	public MutableImage createMutableImage(int width, int height, int color, boolean transparent) {
		return new MutableImage(width, height, color, transparent);
	}
}
