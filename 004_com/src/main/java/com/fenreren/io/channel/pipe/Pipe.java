/*
 * Builds and tears down a pipe record: a zeroed 36-byte heap segment holding the reader and writer
 * endpoint addresses, the two sizes, a flag set to 1 and a stream block address. The stream is
 * allocated first and freed again if the segment allocation fails, so a 0 result leaves nothing
 * allocated.
 */
package com.fenreren.io.channel.pipe;

import vm.core.Endpoint;
import vm.core.PrimitiveMemory;

import com.fenreren.io.channel.stream.StreamAllocator;
import com.fenreren.io.channel.stream.StreamBlock;
import com.fenreren.platform.Heap;

public class Pipe {
	public final static int SIZE_LIMIT = 2048;
	
	/**
	 * Create a pipe structure and return the address, or 0 when memory is exhausted.
	 */
	public static int create(Endpoint reader, Endpoint writer, 
			int packetSize, int bufferSize, int collectionPeriod) {
		int segmentSize = 36;
		// The stream buffer is always 8192 bytes; bufferSize is only recorded at offset 16. A
		// negative collectionPeriod makes the stream store 0 at its offset 4.
		int buffer = StreamAllocator.allocate(8192, collectionPeriod);
		if (buffer == 0){
			return 0;
		}
		int pipeAdr = Heap.allocate(segmentSize);
		if (pipeAdr == -1){
			StreamAllocator.free(new StreamBlock(buffer));
			return 0;
		}
		//Fill with 0 the memory block
		int index = pipeAdr + segmentSize;
		PrimitiveMemory primMem = PrimitiveMemory.getInstance();
		// Clears bytes from the last one down to pipeAdr, so offsets never written below (8, 20,
		// 24) read as 0.
		while (--index >= pipeAdr) {
			primMem.writeByte(index, (byte) 0);
		}
		PipeSegment pipe = new PipeSegment(pipeAdr);
		pipe.put(0, reader.address());
		pipe.put(12, writer.address());
		pipe.put(4, packetSize);
		pipe.put(16, bufferSize);
		pipe.put(28, 1);
		pipe.put(32, buffer); // stream buffer
		return pipeAdr;
	}
	
	public static void destroy(PipeSegment pipe) {
		// Reads the stream address from the segment before the segment itself is released.
		StreamAllocator.free(new StreamBlock(pipe.getInt(32)));
		Heap.free(pipe.address());
	}
	
}
