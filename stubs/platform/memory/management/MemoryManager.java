package platform.memory.management;

import selroTra.selroTra.DataSource;
import selroTra.selroTra.Memory;
import selroTra.selroTra.selroTra.DataTools;

/**
 * Stand-in for the simulator's memory manager: sets up the simulated {@link Memory} and maps Java
 * arrays into it. Only the alignment matters to the stand-in, whose memory grows as needed.
 */
public class MemoryManager {

	public static void initialize(int base, int alignment, int heapSize, int maxHeapSize, int reserved, boolean growable) {
		Memory.getInstance().setAlignment(alignment);
	}

	/** The array mapped into the simulated memory (its content copied in), seen as an address range. */
	public static DataSource map(byte[] array) {
		return DataTools.wrap(array);
	}
}
