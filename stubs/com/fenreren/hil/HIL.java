package com.fenreren.hil;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

import selroTra.selroTra.Memory;

/**
 * Stand-in for the simulator's native bridge (HIL). In one JVM the application's arrays are the
 * simulator's: refreshing copies an array into the simulated memory.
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

	/**
	 * Hands the array, as the native side has written it, back to the application: in one JVM it
	 * is the application's own array already, so nothing is copied (copying the array's simulated
	 * memory over it would undo those writes; what natives write into that memory comes back when
	 * the array is released).
	 */
	public void flushContent(Object array) {
	}

	public boolean isImmortal(Object array) {
		return false;
	}

	/**
	 * The bytes of the resource (a path such as "/images/a.png"), or null when it is missing. A
	 * name ending in a NUL (the application side marks external resources so) is read from the
	 * folder named by the system property {@code hil.external.resources} alone (none when unset).
	 */
	public byte[] getResourceContent(String path) {
		String name = path.startsWith("/") ? path.substring(1) : path;
		boolean external = name.endsWith("\0");
		name = external ? name.substring(0, name.length() - 1) : name;
		try {
			String folder = System.getProperty(external ? "hil.external.resources" : "hil.resources");
			// A NUL left inside the name names no file.
			if ((folder != null) && (name.indexOf('\0') < 0)) {
				Path file = Path.of(folder, name);
				if (Files.isRegularFile(file)) {
					return Files.readAllBytes(file);
				}
			}
			if (external) {
				return null;
			}
			try (InputStream in = HIL.class.getClassLoader().getResourceAsStream(name)) {
				return in == null ? null : in.readAllBytes();
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
