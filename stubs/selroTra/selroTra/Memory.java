package selroTra.selroTra;

import java.lang.reflect.Array;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for the simulated VM memory: one flat, little-endian byte array with a first-fit
 * allocator. The application's Java arrays handed to the natives are mapped into it (copied in
 * when mapped or refreshed, copied back when flushed), so a native sees them at an address; a
 * native releases them when it returns, so a call sees their content as it is then.
 */
public class Memory {

	private static final Memory INSTANCE = new Memory();

	private byte[] bytes = new byte[1 << 16];
	private int alignment = 4;
	/** Free blocks: start address to size. Addresses below 16 are never handed out. */
	private final TreeMap<Integer, Integer> free = new TreeMap<>();
	private final Map<Integer, Integer> used = new TreeMap<>();
	private final Map<Object, Integer> arrays = new IdentityHashMap<>();

	private Memory() {
		free.put(16, Integer.MAX_VALUE - 16);
	}

	public static Memory getInstance() {
		return INSTANCE;
	}

	public static Memory getDefault() {
		return INSTANCE;
	}

	public static Memory create() {
		return INSTANCE;
	}

	/** Sets the alignment of the blocks allocated from now on. */
	public synchronized void setAlignment(int alignment) {
		this.alignment = Math.max(1, alignment);
	}

	public synchronized int allocate(int size) {
		int length = Math.max(alignment, (size + alignment - 1) / alignment * alignment);
		for (Map.Entry<Integer, Integer> block : free.entrySet()) {
			int start = (block.getKey() + alignment - 1) / alignment * alignment;
			int waste = start - block.getKey();
			if (block.getValue() - waste >= length) {
				free.remove(block.getKey());
				if (waste > 0) {
					free.put(block.getKey(), waste);
				}
				if (block.getValue() - waste > length) {
					free.put(start + length, block.getValue() - waste - length);
				}
				used.put(start, length);
				ensure(start + length);
				java.util.Arrays.fill(bytes, start, start + length, (byte) 0);
				return start;
			}
		}
		throw new OutOfMemoryError("simulated memory full");
	}

	public synchronized void free(int address) {
		Integer length = used.remove(address);
		if (length != null) {
			free.put(address, length);
			Map.Entry<Integer, Integer> next = free.higherEntry(address);
			if (next != null && address + length == next.getKey()) {
				free.remove(next.getKey());
				free.put(address, length += next.getValue());
			}
			Map.Entry<Integer, Integer> previous = free.lowerEntry(address);
			if (previous != null && previous.getKey() + previous.getValue() == address) {
				free.remove(address);
				free.put(previous.getKey(), previous.getValue() + length);
			}
		}
	}

	private void ensure(int end) {
		if (end > bytes.length) {
			bytes = java.util.Arrays.copyOf(bytes, Math.max(end, bytes.length * 2));
		}
	}

	public synchronized byte read(int address) {
		return address < bytes.length ? bytes[address] : 0;
	}

	public byte readByte(int address) {
		return read(address);
	}

	public synchronized void writeByte(int address, byte value) {
		ensure(address + 1);
		bytes[address] = value;
	}

	public char readChar(int address) {
		return (char) ((readByte(address) & 0xFF) | (readByte(address + 1) & 0xFF) << 8);
	}

	public void writeChar(int address, char value) {
		writeByte(address, (byte) value);
		writeByte(address + 1, (byte) (value >> 8));
	}

	public int readInt(int address) {
		return (readChar(address) & 0xFFFF) | readChar(address + 2) << 16;
	}

	public void writeInt(int address, int value) {
		writeChar(address, (char) value);
		writeChar(address + 2, (char) (value >>> 16));
	}

	/** Copies length bytes from address from to address to (the ranges may overlap). */
	public synchronized void copy(int from, int to, int length) {
		ensure(Math.max(from, to) + length);
		System.arraycopy(bytes, from, bytes, to, length);
	}

	// ----- Java arrays mapped into the memory -----

	private static int elementSize(Object array) {
		Class<?> type = array.getClass().getComponentType();
		return type == byte.class || type == boolean.class ? 1 : type == char.class || type == short.class ? 2
				: type == long.class || type == double.class ? 8 : 4;
	}

	/** The address of the array, mapping it (and copying its content in) on first use. */
	public synchronized int addressOf(Object array) {
		Integer address = arrays.get(array);
		if (address == null) {
			address = allocate(Array.getLength(array) * elementSize(array));
			arrays.put(array, address);
			refresh(array);
		}
		return address;
	}

	public synchronized int sizeOf(Object array) {
		return Array.getLength(array) * elementSize(array);
	}

	/** Copies the Java array's content into its memory; an array not mapped is copied when mapped. */
	public synchronized void refresh(Object array) {
		Integer address = arrays.get(array);
		if (address == null) {
			return;
		}
		int length = Array.getLength(array);
		for (int i = 0; i < length; i++) {
			Object v = Array.get(array, i);
			if (array instanceof byte[]) {
				writeByte(address + i, (Byte) v);
			} else if (array instanceof char[]) {
				writeChar(address + 2 * i, (Character) v);
			} else if (array instanceof short[]) {
				writeChar(address + 2 * i, (char) (short) (Short) v);
			} else if (array instanceof int[]) {
				writeInt(address + 4 * i, (Integer) v);
			} else if (array instanceof float[]) {
				writeInt(address + 4 * i, Float.floatToRawIntBits((Float) v));
			} else if (array instanceof boolean[]) {
				writeByte(address + i, (byte) ((Boolean) v ? 1 : 0));
			}
		}
	}

	/** Copies the array's memory back into the Java array. */
	public synchronized void flush(Object array) {
		Integer address = arrays.get(array);
		if (address == null) {
			return;
		}
		int length = Array.getLength(array);
		for (int i = 0; i < length; i++) {
			if (array instanceof byte[]) {
				((byte[]) array)[i] = readByte(address + i);
			} else if (array instanceof char[]) {
				((char[]) array)[i] = readChar(address + 2 * i);
			} else if (array instanceof short[]) {
				((short[]) array)[i] = (short) readChar(address + 2 * i);
			} else if (array instanceof int[]) {
				((int[]) array)[i] = readInt(address + 4 * i);
			} else if (array instanceof float[]) {
				((float[]) array)[i] = Float.intBitsToFloat(readInt(address + 4 * i));
			} else if (array instanceof boolean[]) {
				((boolean[]) array)[i] = readByte(address + i) != 0;
			}
		}
	}

	/** Unmaps the array and frees its memory. */
	public synchronized void release(Object array) {
		Integer address = arrays.remove(array);
		if (address != null) {
			free(address);
		}
	}
}
