package imageGenerator;

/**
 * Image entry that is only looked up by name. No encoding is produced.
 */
public final class NamedImageSource implements ImageEncoder {

	private String name;

	@Override
	public final boolean configure(String path, ClassPathRoot[] roots) {
		for (ClassPathRoot r : roots) {
			// The first root that contains the path wins; name stays null when none does.
			if (r.contains(path)) {
				name = path;
				return true;
			}
		}
		return false;
	}

	@Override
	public final boolean encode(ErrorListener reporter) {
		return true;
	}

	@Override
	public final void prepare(GeneratorOptions options, ErrorListener reporter) {
	}

	@Override
	public final String getDisplayName() {
		return name;
	}

	@Override
	public final String getFileExtension() {
		// Returns the bare name, without the "_raw" suffix that AbstractImage adds.
		return name;
	}

}
