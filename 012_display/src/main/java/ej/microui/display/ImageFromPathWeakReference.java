package ej.microui.display;

import java.util.HashMap;

/**
 * This class is a weak reference on an image of which source is a path.
 * It completes {@link OffscreenWeakReference} by informing the {@link #PathToWeakOffscreen} table when adding and removing itself.
 *
 */
public class ImageFromPathWeakReference extends ImageWeakReference {
	/**
	 * Table that links an {@link ImagePathIdentifier} to the weak reference of the image loaded from that path.<br>
	 * It is filled when the reference is initialized and emptied when the reference is removed.
	 */
    static final HashMap<ImagePathIdentifier, OffscreenWeakReference> PathToWeakOffscreen = newPathToWeakOffscreen();

	/**
	 * The HashMap itself is not synchronized. Image.createImage locks it around lookup and
	 * insertion.
	 */
	private static HashMap<ImagePathIdentifier, OffscreenWeakReference> newPathToWeakOffscreen() {
	    return new HashMap<>();
    }

	/**
	 * The identifier pointing on this image.
	 */
	public ImagePathIdentifier identifier;

	/**
	 * Builds a ImageFromPathWeakReference.
	 * @param image the image, this WeakReference is created to remember that this reference was created from a path.
	 * @param sd the ID of the native image.
	 * @param identifier the format and the path of the image.
	 */
	public ImageFromPathWeakReference(Object image, int sd, ImagePathIdentifier identifier) {
		super(image, sd);
		this.identifier = identifier;
	}

	/**
	 * Add the weak reference to the {@link #PathToWeakOffscreen} table.
	 */
	@Override
	public void initialize() {
		super.initialize();
		// Put only after the reference is linked into the pool list. An equal identifier already
		// present is replaced by this reference.
		PathToWeakOffscreen.put(identifier, this);
	}
	
	/**
	 * Update {@link #PathToWeakOffscreen} table by removing its reference.
	 */
	@Override
	public OffscreenWeakReference remove() {
		OffscreenWeakReference ret = super.remove();
		// Removes the entry only while it still maps to this reference, so a newer reference stored
		// under an equal identifier is kept.
		PathToWeakOffscreen.remove(identifier, this);
		return ret;
	}

	@Override
	public String toString() {
		StringBuilder buf = new StringBuilder();
		buf.append("Image from identifier:\t");
		if (nativeIDToString(buf))
			buf.append("\t");
		if (sizeToString(buf))
			buf.append("\t");
		buf.append("format = ");
		// This is the resolved format, never DEFAULT_FORMAT, for entries made by Image.loadImage.
		buf.append(identifier.format);
		buf.append("\t");

		buf.append(identifier.path);
		return buf.toString();
	}
}
