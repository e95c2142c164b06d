package selroTra.selroTra;

/**
 * Stand-in for the simulated VM's memory view: a range of the simulated {@link Memory} that
 * starts at start (its end is not needed). Reads take absolute addresses.
 */
public class DataSource {

	private final int start;

	public DataSource(int start, int end, DataSource parent) {
		this.start = start;
	}

	public DataSource(int start, int end, Memory memory) {
		this.start = start;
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

	public byte getByte(int address) {
		return Memory.getInstance().readByte(address);
	}

	public char readChar(int address) {
		return Memory.getInstance().readChar(address);
	}

	public int readInt(int address) {
		return Memory.getInstance().readInt(address);
	}
}
