package ej.microui.display;

/**
 * Thrown when the natives cannot create an image.
 */
public class ImageCreationException extends RuntimeException {

	/**
	 * @param message
	 *            what failed
	 */
	public ImageCreationException(String message) {
		super(message);
	}
}
