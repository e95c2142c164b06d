package selroTra.selroTra;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the simulated VM's record type: typed fields at byte offsets (little-endian). A
 * record made with a size ({@code char}) or with address 0 has its own bytes; one made with an
 * address ({@code int}), or with a {@link DataSource} and an offset, lies in the simulated
 * {@link Memory}. Object references are kept beside the bytes.
 */
public class Struct {

	private byte[] own;
	private final int address;
	private final Map<Integer, Object> references = new HashMap<>();

	public Struct(char size) {
		this.own = new byte[Math.max(16, size)];
		this.address = 0;
	}

	public Struct(int address) {
		this.address = address;
		if (address == 0) {
			this.own = new byte[16];
		}
	}

	public Struct(DataSource source, char offset) {
		this(source, (int) offset);
	}

	public Struct(DataSource source, int offset) {
		this.address = source.getAddress() + offset;
	}

	public byte getByte(int offset) {
		if (own == null) {
			return Memory.getInstance().readByte(address + offset);
		}
		return offset < own.length ? own[offset] : 0;
	}

	public byte putByte(int offset, byte value) {
		if (own == null) {
			Memory.getInstance().writeByte(address + offset, value);
		} else {
			if (offset >= own.length) {
				own = java.util.Arrays.copyOf(own, Math.max(offset + 1, own.length * 2));
			}
			own[offset] = value;
		}
		return value;
	}

	public char getChar(int offset) {
		return (char) ((getByte(offset) & 0xFF) | (getByte(offset + 1) & 0xFF) << 8);
	}

	public char putChar(int offset, char value) {
		putByte(offset, (byte) value);
		putByte(offset + 1, (byte) (value >> 8));
		return value;
	}

	public int getInt(int offset) {
		return getChar(offset) | getChar(offset + 2) << 16;
	}

	public int putInt(int offset, int value) {
		putChar(offset, (char) value);
		putChar(offset + 2, (char) (value >>> 16));
		return value;
	}

	public boolean getBoolean(int offset) {
		return getByte(offset) != 0;
	}

	public boolean setBoolean(int offset, boolean value) {
		putByte(offset, (byte) (value ? 1 : 0));
		return value;
	}

	public Object getReference(int offset) {
		return references.get(offset);
	}

	public Object setReference(int offset, Object value) {
		references.put(offset, value);
		return value;
	}

	// The same accessors under the names the records' callers use.

	public int readInt(int offset) {
		return getInt(offset);
	}

	public int setInt(int offset, int value) {
		return putInt(offset, value);
	}

	public char readChar(int offset) {
		return getChar(offset);
	}

	public char setChar(int offset, char value) {
		return putChar(offset, value);
	}

	public byte readByte(int offset) {
		return getByte(offset);
	}

	public byte readField(int offset) {
		return getByte(offset);
	}

	public byte writeField(int offset, byte value) {
		return putByte(offset, value);
	}

	/** A 16-bit field (the glyph header's width at 4 and rows at 6). */
	public int getField(int offset) {
		return getChar(offset);
	}

	public int setValue(int offset, int value) {
		return putInt(offset, value);
	}

	public int get(int offset) {
		return getInt(offset);
	}
}
