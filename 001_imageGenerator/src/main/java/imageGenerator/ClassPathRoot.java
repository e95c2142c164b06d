package imageGenerator;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;

/**
 * A folder or a jar in which images and list files are looked up by their
 * '/' separated path.
 */
public abstract class ClassPathRoot {

	/**
	 * @return the paths of the files of this root that the filter accepts
	 */
	public abstract String[] list(ClassPathFilter filter);

	public abstract boolean contains(String path);

	public abstract InputStream openStream(String path);

	/**
	 * @return the file-system path of an entry, next to which its output is
	 *         written when no output folder is given
	 */
	public abstract String getPath(String path);

	public final byte[] readBytes(String path) {
		try (InputStream in = openStream(path)) {
			return in.readAllBytes();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/**
	 * @return the name shown for an entry, e.g. in errors
	 */
	public final String toName(String path) {
		return this + "/" + path;
	}
}
