package com.fenreren.bosStackC.selroTra.stream;

/**
 * Sequential (read) access to a byte array. The byte array reader can be
 * <ul>
 * <li>positioned at a given point (see {@link #setPosition(int)})</li>
 * <li>moved by a relative number of bytes (see {@link #skip(int)})</li>
 * </ul>
 */
public class StreamReader extends ByteArrayReader {

	/**
	 * Not bounds-checked: setPosition and skip accept any value, even negative, and a bad position
	 * only fails at the next read.
	 */
	private int position = 0;

	public StreamReader(byte[] bytes, boolean bigEndian) {
		super(bytes, bigEndian);
	}

	/**
	 * Sets the current position to the specified absolute position.
	 *
	 * @param position
	 *            - the new position.
	 */
	public void setPosition(int position) {
		this.position = position;
	}

	/**
	 * Skips the given number of bytes.
	 *
	 * @param increment
	 *            - the number of bytes to skip (relative).
	 */
	public void skip(int increment) {
		// A negative increment moves the position back.
		position += increment;
	}

	/**
	 * Gets the signed byte of this array at the current position (then moves to
	 * the next byte).
	 *
	 * @return the byte
	 */
	public byte readByte() {
		byte b = super.getByte(position);
		// Advanced only after the read succeeds, so a failed read leaves the position unchanged.
		position++;
		return b;
	}

	/**
	 * Gets the unsigned 8-bit integer in this array at the current position
	 * (then moves to the next byte).
	 *
	 * @return the 8-bit integer.
	 */
	public int readU8() {
		int u8 = super.getU8(position);
		position++;
		return u8;
	}

	/**
	 * Gets the unsigned 16-bit integer in this array at the current position
	 * (then moves to the next 2 bytes).
	 *
	 * @return the 16-bit integer.
	 */
	public char readU16() {
		char u16 = super.getU16(position);
		position += 2;
		return u16;
	}


	/**
	 * Gets the 24-bit integer in this array at the current position
	 * (then moves to the next 3 bytes).
	 *
	 * @return the 24-bit integer.
	 */
	public int readU24() {
		int u24 = super.getU24(position);
		// Moves by exactly 3 bytes, matching the 24-bit width; no alignment is applied.
		position += 3;
		return u24;
	}

	/**
	 * Gets the 32-bit integer in this array at the current position
	 * (then moves to the next 4 bytes).
	 *
	 * @return the 32-bit integer.
	 */
	public int readU32() {
		int u32 = super.getU32(position);
		position += 4;
		return u32;
	}

}
