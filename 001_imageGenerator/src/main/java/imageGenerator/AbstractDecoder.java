package imageGenerator;

import com.fenreren.microej.microui.image.DisplayExtension;

/**
 * Base class of the decoders, holding the display extension and
 * image information for decoding.
 * 
 *
 */
public abstract class AbstractDecoder {

	public final DisplayExtension extension;

	/**
	 * Image information necessary for the decoder.
	 */
	public final boolean bigEndian; 

	public AbstractDecoder(DisplayExtension extension, boolean bigEndian) {
		this.extension = extension;
	    // The encoders pass bigEndian as the byte-order flag of the ImageUtils write methods: true
	    // writes the most significant byte first.
	    this.bigEndian = bigEndian;
	}

	/**
	 * Creates a new image decoder instance. NULL if the sort
	 * parameters are invalid.
	 * 
	 * @param entry information on the decoder and the parsed input text.
	 * @return a new image decoder instance or NULL if the sort
	 *         parameters are invalid.
	 */
	public abstract ImageEncoder createDecoder(ParsedEntry entry);
}
