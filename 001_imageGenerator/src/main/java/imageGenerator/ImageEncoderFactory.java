package imageGenerator;

import com.fenreren.microej.microui.image.CustomDisplayExtension;

/**
 * Creates a {@link CustomDisplayEncoder} instance from the given extension and
 * from the given file path.
 */
public final class ImageEncoderFactory extends AbstractDecoder {

	public ImageEncoderFactory(CustomDisplayExtension extension, boolean swapped) {
		super(extension, swapped);
	}

	/**
	 * Creates the encoder, or reports an error and returns null when the file
	 * can't be read or the extension can't encode the image.
	 */
	@Override
	public final ImageEncoder createDecoder(ParsedEntry data) {
		// Returns null after reporting against the first location: code 6 when no readable file is
		// configured, code 16 when the extension refuses the image.
		String[] p = data.getPaths();
		ErrorConfig[] l = data.getLocations();
		ErrorListener er = data.getReporter();
		String path = AbstractEntryParser.stripLeadingSlash(p);
		CustomDisplayEncoder img = new CustomDisplayEncoder(this, p, l[0]);
		// create an image instance and check it matches
		if (!img.configure(path, data.getRoots())) {
			l[0].code = 6;
			er.report(l[0]);
			return null;
		}
		// Checked only after configure succeeded, so code 16 means the file itself was read.
		if (!((CustomDisplayExtension) extension).canEncodeImage(path, p)) {
			((ErrorMessage) l[0]).code = 16;
			er.report((ErrorMessage) l[0]);
			return null;
		}
		return img;
	}

}
