package selroTra.selroTra.selroTra;

import selroTra.selroTra.DataSource;
import selroTra.selroTra.Memory;
import selroTra.selroTra.Symbol;

/**
 * Stand-in for the simulated VM's memory tools: Java arrays and strings seen as address ranges
 * of the simulated {@link Memory}, and byte reads through a {@link DataSource}.
 */
public class DataTools {

	private static DataSource map(Object array) {
		Memory memory = Memory.getInstance();
		int address = memory.addressOf(array);
		return new DataSource(address, address + memory.sizeOf(array), memory);
	}

	public static DataSource getSource(char[] array) {
		return map(array);
	}

	public static DataSource getSource(int[] array) {
		return map(array);
	}

	public static DataSource getSource(byte[] array) {
		return map(array);
	}

	/** Copies the array's memory back into it and unmaps it. */
	public static void release(Object array) {
		Memory.getInstance().flush(array);
		Memory.getInstance().release(array);
	}

	/** The array as it is now: its content is copied in again when it was mapped already. */
	public static DataSource fromInts(int[] array) {
		DataSource source = map(array);
		Memory.getInstance().refresh(array);
		return source;
	}

	public static DataSource fromChars(char[] array) {
		return map(array);
	}

	public static DataSource wrap(byte[] array) {
		return map(array);
	}

	public static Symbol fromString(String name) {
		return new Symbol(name);
	}

	public static Symbol toSymbol(String name) {
		return new Symbol(name);
	}

	/** The byte at index (relative to the start) of the source. */
	public static byte readByte(DataSource source, int index) {
		return source.getByte(source.getAddress() + index);
	}

	public static byte byteAt(DataSource source, int index) {
		return readByte(source, index);
	}

	public static int unsignedOf(byte value) {
		return value & 0xFF;
	}
}
