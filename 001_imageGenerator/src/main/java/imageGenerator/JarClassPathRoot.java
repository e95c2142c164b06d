/*
 * Serves a jar as a class-path root through one ZipFile, opened in the constructor and kept open
 * for every later lookup. Entry names are already '/'-separated paths, and output paths resolve
 * against the jar's folder, not inside the jar.
 */
package imageGenerator;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * A jar of the class path. Outputs of its images go, without an output
 * folder, under the jar's folder.
 */
public final class JarClassPathRoot extends ClassPathRoot {

	private final File jar;
	private final ZipFile zip;

	public JarClassPathRoot(File jar) {
		this.jar = jar;
		try {
			this.zip = new ZipFile(jar);
		} catch (IOException e) {
			// A jar that cannot be opened makes construction fail with an unchecked error.
			throw new UncheckedIOException(e);
		}
	}

	@Override
	public String[] list(ClassPathFilter filter) {
		ArrayList<String> paths = new ArrayList<String>();
		for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements();) {
			ZipEntry entry = e.nextElement();
			// Directory entries are skipped before the filter sees them.
			if (!entry.isDirectory() && filter.accept(entry.getName())) {
				paths.add(entry.getName());
			}
		}
		return paths.toArray(new String[paths.size()]);
	}

	@Override
	public boolean contains(String path) {
		ZipEntry entry = zip.getEntry(path);
		return entry != null && !entry.isDirectory();
	}

	@Override
	public InputStream openStream(String path) {
		try {
			return zip.getInputStream(zip.getEntry(path));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	@Override
	public String getPath(String path) {
		// The path is made absolute first so that a relative name such as "lib.jar" still has a
		// parent folder.
		return new File(jar.getAbsoluteFile().getParentFile(), path).getPath();
	}

	@Override
	public String toString() {
		return jar.getPath();
	}
}
