package platform.memory.management;

import selroTra.selroTra.Memory;

/**
 * Stand-in for the simulator's memory manager: sets up the simulated {@link Memory}. Only the
 * alignment matters to the stand-in, whose memory grows as needed.
 */
public class MemoryManager {

	public static void initialize(int base, int alignment, int heapSize, int maxHeapSize, int reserved, boolean growable) {
		Memory.getInstance().setAlignment(alignment);
	}
}
