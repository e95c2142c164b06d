/*
 * Serves a folder as a class-path root: entries are files resolved against the folder and opened
 * through java.io.File. Listing walks the folder recursively and builds '/'-separated paths
 * relative to it.
 */
package imageGenerator;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;

/**
 * A folder of the class path.
 */
public final class DirectoryClassPathRoot extends ClassPathRoot {

	private final File dir;

	public DirectoryClassPathRoot(File dir) {
		this.dir = dir;
	}

	@Override
	public String[] list(ClassPathFilter filter) {
		ArrayList<String> paths = new ArrayList<String>();
		collect(dir, "", filter, paths);
		return paths.toArray(new String[paths.size()]);
	}

	private static void collect(File folder, String prefix, ClassPathFilter filter, ArrayList<String> paths) {
		File[] files = folder.listFiles();
		// listFiles gives null when the folder cannot be read or is not a folder, so that branch
		// yields nothing instead of failing.
		if (files == null) {
			return;
		}
		for (File f : files) {
			String path = prefix + f.getName();
			// Folders never reach the filter; their files get the folder name and '/' as prefix,
			// e.g. "icons/a.png".
			if (f.isDirectory()) {
				collect(f, path + '/', filter, paths);
			} else if (filter.accept(path)) {
				paths.add(path);
			}
		}
	}

	@Override
	public boolean contains(String path) {
		return new File(dir, path).isFile();
	}

	@Override
	public InputStream openStream(String path) {
		try {
			return new FileInputStream(new File(dir, path));
		} catch (FileNotFoundException e) {
			throw new UncheckedIOException(e);
		}
	}

	@Override
	public String getPath(String path) {
		return new File(dir, path).getPath();
	}

	@Override
	public String toString() {
		return dir.getPath();
	}
}
