package imageGenerator;

public interface ImageEncoder
{
	/**
	 * Receives the parsed options before configure and encode are called.
	 */
	void prepare(GeneratorOptions options, ErrorListener error);
	// setup the encoder for the given output folder and classpath
	boolean configure(String outputFolder, ClassPathRoot[] classPathRoots);
	// encode and report errors to the listener
	boolean encode(ErrorListener error);
	String getFileExtension();
	String getDisplayName();
}
