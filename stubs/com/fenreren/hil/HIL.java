package com.fenreren.hil;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

import selroTra.selroTra.Memory;

/**
 * Stand-in for the simulator's native bridge (HIL). In one JVM the application's arrays are the
 * simulator's: refreshing copies an array into the simulated memory, flushing copies it back.
 * Resources are read from the folder named by the system property {@code hil.resources}, else
 * from the class path.
 */
public class HIL {

	private static final HIL INSTANCE = new HIL();

	public static HIL getInstance() {
		return INSTANCE;
	}

	public void refreshImmortalContent(Object array, int offset, int length) {
		Memory.getInstance().refresh(array);
	}

	public void refreshImmortalContent(Object array) {
		Memory.getInstance().refresh(array);
	}

	public void refreshContent(Object array) {
		Memory.getInstance().refresh(array);
	}

	public void flushContent(Object array) {
		Memory.getInstance().flush(array);
	}

	public boolean isImmortal(Object array) {
		return false;
	}

	/** The bytes of the resource (a path such as "/images/a.png"), or null when it is missing. */
	public byte[] getResourceContent(String path) {
		String name = path.startsWith("/") ? path.substring(1) : path;
		try {
			String folder = System.getProperty("hil.resources");
			if (folder != null) {
				Path file = Path.of(folder, name);
				if (Files.isRegularFile(file)) {
					return Files.readAllBytes(file);
				}
			}
			try (InputStream in = HIL.class.getClassLoader().getResourceAsStream(name)) {
				return in == null ? null : in.readAllBytes();
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
