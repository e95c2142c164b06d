package jvm.io;

import java.io.ByteArrayInputStream;

/**
 * Stand-in for the VM library's java.io.ByteArrayInputStreamUtils, which reads the buffer and the
 * position of a ByteArrayInputStream (a JVM refuses new classes in java.io, so it lives here). A
 * JVM's stream does not show its fields: {@link #getByteArray(ByteArrayInputStream)} gives the
 * bytes from the current position on, without moving it, so {@link #getOffset(ByteArrayInputStream)}
 * is 0 in that array.
 */
public class ByteArrayInputStreamUtils {

	/**
	 * @return the bytes left in the stream; the stream stays where it was (its mark moves there)
	 */
	public static byte[] getByteArray(ByteArrayInputStream stream) {
		stream.mark(0);
		byte[] bytes = stream.readAllBytes();
		stream.reset();
		return bytes;
	}

	/**
	 * @return the offset of the stream's position in the array of {@link #getByteArray}: 0
	 */
	public static int getOffset(ByteArrayInputStream stream) {
		return 0;
	}
}
