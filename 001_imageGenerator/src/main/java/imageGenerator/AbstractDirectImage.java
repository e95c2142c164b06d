package imageGenerator;

/**
 * Direct color images, packed when the display uses the same format.
 */
public abstract class AbstractDirectImage extends AbstractPixelEncoder {

	public AbstractDirectImage(AbstractFormatDecoder direct) {
		super(direct);
	}

	@Override
	public final boolean isPacked() {
		// Packed only when the display's format id equals this format, e.g. RGB565 (4) on a
		// format-4 display.
		return ((AbstractFormatDecoder) display).getFormatId() == getFormat();
	}

}
