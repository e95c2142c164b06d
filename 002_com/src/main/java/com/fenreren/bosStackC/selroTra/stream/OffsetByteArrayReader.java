/*
 * Adds a fixed base offset to every read, so callers index from that base instead of from the
 * array start.
 */
package com.fenreren.bosStackC.selroTra.stream;

public class OffsetByteArrayReader extends ByteArrayReader {
	/**
	 * Zero until setOffset is called.
	 */
	private int offset;

	public OffsetByteArrayReader(byte[] bytes, boolean bigEndian) {
		super(bytes, bigEndian);
	}

	/**
	 * AbstractImageRenderer sets 8 here, so pixel offsets start after the header.
	 */
	public void setOffset(int offset) {
		this.offset = offset;
	}

	@Override
	public byte getByte(int offset) {
		return super.getByte(this.offset + offset);
	}

	@Override
	public int getU8(int offset) {
		return super.getU8(this.offset + offset);
	}

	@Override
	public char getU16(int offset) {
		return super.getU16(this.offset + offset);
	}

	@Override
	public int getU24(int offset) {
		return super.getU24(this.offset + offset);
	}

	@Override
	public int getU32(int offset) {
		return super.getU32(this.offset + offset);
	}
}
