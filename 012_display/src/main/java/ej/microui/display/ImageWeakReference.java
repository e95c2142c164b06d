package ej.microui.display;

/**
 * This class is a weak reference on an image which may or may not be loaded from a path.
 * It is extended by {@link ImageFromPathWeakReference} for images loaded from a path.
 *
 */
public class ImageWeakReference extends OffscreenWeakReference {
	/**
	 * Builds a new instance of ImageWeakReference.
	 * 
	 * @param image
	 *            the image to point to
	 * @param sd
	 *            the image ID
	 */
	public ImageWeakReference(Object image, int sd) {
		super(image, sd);
	}

	@Override
	public String toString() {
		StringBuilder buf = new StringBuilder();
		buf.append("Image:\t");
		if (nativeIDToString(buf))
			buf.append("\t");
		// Last element, so no tab follows.
		sizeToString(buf);
		return buf.toString();
	}

	/**
	 * Builds a string representing the size of the image and appends it to buf.
	 * 
	 * @return {@code true} if the size can be added and was added.
	 * {@code false} otherwise.
	 */
	protected boolean sizeToString(StringBuilder buf) {
		// get() returns null once the image has been collected. The size is then omitted, since it
		// comes from the live image's sd.
		Image image = (Image) get();
		if (image != null) {
			buf.append(image.getWidth());
			buf.append("*");
			buf.append(image.getHeight());
			return true;
		}
		return false;
	}

}
