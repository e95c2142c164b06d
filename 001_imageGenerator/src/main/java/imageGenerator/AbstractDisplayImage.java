package imageGenerator;

import com.fenreren.microej.microui.image.GenericDisplayExtension;

/**
 * Image generation for {@link GenericDisplayExtension}.
 */
public abstract class AbstractDisplayImage extends AbstractFormatDecoder {

	public AbstractDisplayImage(GenericDisplayExtension display, boolean bigEndian, boolean transposed) {
		super(display, bigEndian, transposed);
	}

	@Override
	protected final AbstractImage createFormatDecoder() {
		return new GenericDisplayEncoder(this);
	}

	@Override
	public final int getFormatId() {
		// Id 0 never equals the direct formats shown (3 and 4), so those images are not packed on
		// this display.
		return 0x0;
	}

	public int toDisplayColor(int color) {
		// The extension decides how ARGB maps to the display's color.
		return ((GenericDisplayExtension) extension).convertARGBColorToDisplayColor(color);
	}

	/**
	 * Creates the heap data buffer in which the pixels will be stored.
	 */
	public abstract byte[] createBuffer(int width, int height);

	/**
	 * Writes one pixel of the given color at (x, y); width and height give the buffer layout.
	 */
	public abstract void writePixels(byte[] data, int x, int y, int width, int height, int color);

}
