package ej.microui.display;

/**
 * The ImageGraphicContext is a subclass of {@link GraphicsContext} which also stores the
 * {@link Image} object to allow image specific operations without duplicating the sd.
 *
 */
public class ImageGraphicsContext extends GraphicsContext {
	/**
	 * The image associated to this graphics context. Use this field to call image specific methods such as
	 * <ul>
	 *   <li>{@link Image#collidesWith(int, int, int, int, Image, int, int, int, int, int, int, boolean)}</li>
	 *   <li><code>image.getWidth()/<code>image.getHeight()</code>.</li>
	 *   <li><code>image.isMutable()/<code>image.isTransparent()</code>.</li>
	 * </ul>
	 */
	public final Image image;
	
	/**
	 * Builds an ImageGraphicsContext.
	 */
	public ImageGraphicsContext(Image image, Display d, int sd, int width, int height) {
		// In Image.getGraphicsContext, sd is the image's own sd. Keeping the Image lets callers
		// reach it without mapping the sd back.
		super(d, sd, width, height);
		this.image = image;
	}
}
