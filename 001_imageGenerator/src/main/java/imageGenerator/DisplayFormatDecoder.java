/*
 * Serves the DISPLAY format by choosing an encoder from the extension's bit depth, which it reads
 * through BitDepth.
 */
package imageGenerator;

import com.fenreren.microej.microui.image.DisplayExtension;

public final class DisplayFormatDecoder extends AbstractFormatDecoder {

	/**
	 * swapAxies is passed on as the superclass's bigEndian byte-order flag.
	 */
	public DisplayFormatDecoder(DisplayExtension extension, boolean swapAxies,
			boolean isTransposed) {
		super(extension, swapAxies, isTransposed);
	}

	public final int getFormatId() {
		return ((BitDepth)extension).getBitDepth();
	}
	
	protected final AbstractImage createFormatDecoder() {

		AbstractImage encoder = null;

		// Depths 2 to 6 give the encoders that createDecoder uses for ARGB8888, RGB888, RGB565,
		// ARGB1555 and ARGB4444. Any other depth returns null, which createDecoder reports with
		// code 15.
		switch (getFormatId()) {
		case 2:
			encoder = new Argb8888Encoder2(this);
			break;
		case 3:
			encoder = new Rgb888Image( this);
			break;
		case 4:
			encoder = new Rgb565Image( this);
			break;
		case 5:
			encoder = new Argb1555Encoder(this);
			break;
		case 6:
			encoder = new Argb4444Encoder(this);
			break;
		default:

		}

		return encoder;
	}

}
