package selroTra.selroTra;

/**
 * Stand-in for the simulated VM's memory view: the address range start..end of the simulated
 * {@link Memory}. Reads and writes take absolute addresses.
 */
public class DataSource {

	private final int start;
	private final int end;

	public DataSource(int start, int end, DataSource parent) {
		this.start = start;
		this.end = end;
	}

	public DataSource(int start, int end, Memory memory) {
		this.start = start;
		this.end = end;
	}

	/** The start address. */
	public int getAddress() {
		return start;
	}

	public int getOffset() {
		return start;
	}

	public int start() {
		return start;
	}

	public int end() {
		return end;
	}

	public int length() {
		return end - start;
	}

	public byte getByte(int address) {
		return Memory.getInstance().readByte(address);
	}

	public void setByte(int address, byte value) {
		Memory.getInstance().writeByte(address, value);
	}

	public char readChar(int address) {
		return Memory.getInstance().readChar(address);
	}

	public int readInt(int address) {
		return Memory.getInstance().readInt(address);
	}

	public void writeInt(int address, int value) {
		Memory.getInstance().writeInt(address, value);
	}
}
