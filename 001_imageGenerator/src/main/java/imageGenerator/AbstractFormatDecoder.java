package imageGenerator;

import com.fenreren.microej.microui.image.DisplayExtension;

/**
 * This class generates a new image decoder or tests the format image.
 * 
 *
 */
public abstract class AbstractFormatDecoder extends AbstractDecoder {

	/**
	 * True if images are transposed.
	 */
	public final boolean isTransposed;

	public AbstractFormatDecoder(DisplayExtension extension, boolean bigEndian, boolean transposed) {
		super(extension, bigEndian);
		this.isTransposed = transposed; 
	}
	
	/**
	 * An entry holds at most two parameters, the image path and the format name. Every failure is
	 * reported to the entry's reporter and returns null.
	 */
	@Override
	public final ImageEncoder createDecoder(ParsedEntry entry) {

		String[] paths = entry.getPaths();
		int len = 2;
		String[] parts = new String[len];
		ErrorConfig[] locations = entry.getLocations();
		ErrorConfig[] errorConfigs = new ErrorConfig[len];

		ClassPathRoot[] roots = entry.getRoots();
		ErrorListener reporter = entry.getReporter();
		
		// Shorter arrays are padded with null to two slots, so paths[1] can be tested below.
		if (paths.length < len) {
			System.arraycopy(paths, 0, parts, 0, paths.length);
			paths = parts;
		} else if (paths.length > len) {
			// Each extra parameter is reported with code 17, but the entry is still processed
			// using its first two.
			for (int i = paths.length; --i >= len;) {
				// Locations are cast to ParameterErrorConfig here and at each error report below.
				ParameterErrorConfig location = (ParameterErrorConfig) locations[i];
				location.code = 17;
				reporter.report(location);
			}
		}

		if (locations.length < len) {
			System.arraycopy(locations, 0, errorConfigs, 0, locations.length);
			locations = errorConfigs;
		}

		// A missing format takes the name of entry 0 and reuses the path's location; indexOfFormat
		// maps it to 14.
		if (paths[1] == null) {
			paths[1] = ImageFormats.formatNames[0];
			locations[1] = locations[0];
		}
		
		int displayType = ImageFormats.indexOfFormat(paths[1], ImageFormats.formatNames.length);

		// An unrecognized name is reported with code 15 at the format's location.
		if (displayType == -1) {
			ParameterErrorConfig location = (ParameterErrorConfig) locations[1];
			location.code = 15;
			reporter.report(location);
			return null;
		} 

		ImageEncoder decoder = null;
	
		// The case numbers are the indices of ImageFormats.formatNames.
		switch (displayType) {
		case 1:
			// The display format depends on the extension and may be null, which is reported below
			// like an unknown name.
			decoder = createFormatDecoder();
			break;
		case 2:
			decoder = new RleImage(this);
			break;
		case 3:
			decoder = new Argb8888Encoder2(this);
			break;
		case 4:
			decoder = new Rgb888Image(this);
			break;
		case 5:
			decoder = new Rgb565Image(this);
			break;
		case 6:
			decoder = new Argb1555Encoder(this);
			break;
		case 7:
			decoder = new Argb4444Encoder(this);
			break;
		case 8:
			decoder = new IndexedPixelEncoder(this, 4);
			break;
		case 9:
			decoder = new GrayscaleEncoder(this);
			break;
		case 10:
			decoder = new Rgb24Image(this);
			break;
		case 11:
			decoder = new Palette2Image(this);
			break;
		case 12:
			decoder = new IndexedPixelEncoder(this, 1);
			break;
		case 13:
			decoder = new IndexedPixelEncoder(this, 2);
			break;
		case 14:
			decoder = new NamedImageSource();
			break;
		}

		if (decoder == null) {
			ParameterErrorConfig location = (ParameterErrorConfig) locations[1];
			location.code = 15;
			reporter.report(location);
			return null;
		} else {
			// Only the image path, without its leading slash, is passed on. A configuration
			// failure is reported with code 6 at the path's location.
			if (decoder.configure(AbstractEntryParser.stripLeadingSlash(paths), roots)) {
				return decoder;
			}

			locations[0].code = 6;
			reporter.report(locations[0]);
		}
		return null;
	}

	protected abstract AbstractImage createFormatDecoder();

	public abstract int getFormatId();
	
}
