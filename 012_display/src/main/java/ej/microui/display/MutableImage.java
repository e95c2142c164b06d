package ej.microui.display;

/**
 * The MutableImage is a subclass of {@link Image} which also stores the
 * {@link Display} on which it is queueing drawing operations.
 *
 */
public class MutableImage extends Image {
	
	/**
	 * Display associated to the MutableImage. This is where drawing commands are rendered.
	 */
	public Display display;
	
	/**
	 * Builds a MutableImage.
	 */
	public MutableImage(Display d, int sd, int format) {
		super(sd, format);
		// getGraphicsContext passes this display to the new context; only mutable images carry
		// one.
		this.display = d;
	}
}
