package com.fenreren.bosStackC.selroTra.stream;

import com.fenreren.microbsp.microui.Tools;

/**
 * Random-access reads over a byte array; bigEndian sets the byte order of the 16-, 24- and 32-bit
 * reads.
 */
public class ByteArrayReader {

	public final byte[] data;
	public final boolean bigEndian;

	public ByteArrayReader(byte[] data, boolean bigEndian) {
		this.data = data;
		this.bigEndian = bigEndian;
	}

	/**
	 * Gets the byte of this array at the specified offset.
	 *
	 * @param offset the offset
	 * @return the specified byte
	 */
	public byte getByte(int offset) {
		// Signed, -128..127; an offset outside the array throws ArrayIndexOutOfBoundsException.
		return data[offset];
	}

	/**
	 * Gets the unsigned 8-bit integer in this array at the specified offset.
	 *
	 * @param offset the offset
	 * @return the 8-bit integer
	 */
	public int getU8(int offset) {
		return Tools.getU8(data, offset);
	}

	/**
	 * Gets the unsigned 16-bit integer in this array at the specified offset.
	 *
	 * @param offset the offset
	 * @return the 16-bit integer
	 */
	public char getU16(int offset) {
		return Tools.get16(data, offset, bigEndian);
	}

	/**
	 * Gets the 24-bit integer in this array at the specified offset.
	 *
	 * @param offset the offset
	 * @return the 24-bit integer
	 */
	public int getU24(int offset) {
		return Tools.get24(data, offset, bigEndian);
	}

	/**
	 * Gets the 32-bit integer in this array at the specified offset.
	 *
	 * @param offset the offset
	 * @return the 32-bit integer
	 */
	public int getU32(int offset) {
		// As an int, values of 2^31 and above come out negative.
		return Tools.get32(data, offset, bigEndian);
	}
}
