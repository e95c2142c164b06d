package ej.microui;

/**
 * Buffers shared with the natives (on a board they lie in memory that the garbage collector does
 * not move): callers lock a buffer while they use it.
 */
public class Immortal {

	/**
	 * In/out values of the image natives (slot 0: the format).
	 */
	public static final int[] Ints = new int[1];

	/**
	 * Path of a resource, as bytes.
	 */
	public static final byte[] Bytes = new byte[256];

	/**
	 * Writes the path's bytes into {@link #Bytes}.
	 * 
	 * @return the number of bytes, or -1 when the path does not fit
	 */
	public static int copyPath(String path) {
		byte[] bytes = path.getBytes();
		if (bytes.length > Bytes.length) {
			return -1;
		}
		System.arraycopy(bytes, 0, Bytes, 0, bytes.length);
		return bytes.length;
	}
}
