package com.fenreren.io.channel.stream;

import vm.core.PrimitiveMemory;

import com.fenreren.io.channel.Resource;
import com.fenreren.platform.Heap;

/**
 * Stream allocator.<br>
 * This class is in charge to (re)initialize the byte stream fields.
 *
 */
public class StreamAllocator implements Resource{

	/**
	 * Allocates a stream block and its buffer.
	 * @return the stream block address or 0 when memory is exhausted
	 */
	public static int allocate(int maxSize, int maxInterval){
		// allocate Stream
		int blockSize = 160;
		// Heap.allocate signals failure with -1, but this method reports it as 0, so callers test
		// the result against 0.
		int streamAddress = Heap.allocate(blockSize);
		if (streamAddress == -1){
			return 0;
		}

		// allocate buffer
		int bufferSize= maxSize;
		int bufferAddress = Heap.allocate(bufferSize);
		if(bufferAddress == -1){
			// The stream block is already taken, so it is released to leave nothing held on
			// failure.
			Heap.free(streamAddress);   // release the stream
			return 0;
		}

		//Fill with 0 the memory block
		int index = streamAddress + blockSize ;
		// Zeroing the whole block makes every field not set below read as 0; reset and free skip
		// freeing offsets 96, 100 and 104 only while they hold 0.
		PrimitiveMemory primMem = PrimitiveMemory.getInstance();
		while (--index >= streamAddress) {
			primMem.writeByte(index, (byte) 0);
		}

		// initialize byte stream
		StreamBlock bufStrU = new StreamBlock(streamAddress);
		bufStrU.put(104 , bufferAddress); // buffer address
		bufStrU.put(0 , 1);
		bufStrU.put(109 , false);
		bufStrU.put(8 , 32768);
		
		// the three positions start at the buffer address
		bufStrU.put(60 ,bufStrU.put(64 , bufStrU.put(68 , bufStrU.getInt(104))));
  	
		// store max index between 2 time stamps
		if (maxInterval < 0){
			// We don't want packets
			bufStrU.put(4, 0);
			// The interval is still stored below, as a positive value.
			maxInterval = -maxInterval;
		} else {
			// Stores (maxInterval >> 4) + 1: for example, 32 gives 3 and 0 gives 1.
			bufStrU.put(4, (maxInterval >> 4) + 1);
		}
		bufStrU.put(20 , maxInterval);
		return streamAddress;
	}

	/**
	 * Releases the previous objects of the stream and allocates new ones.
	 * @param _stream the stream
	 * @param cin the size of the first object
	 * @param cout the size of the second object
	 * @return false when memory is exhausted
	 */
	public static boolean link(StreamBlock _stream ,int cin,int cout){

		// Old objects are released before allocating, so on failure the stream is left with no
		// linked objects.
		reset(_stream);
		// allocate saving and alt object
		int cinAddress = Heap.allocate(cin);
		if (cinAddress == -1){
			return false;
		}
		int coutAddress = Heap.allocate(cout);
		if (coutAddress == -1){
			Heap.free(cinAddress);
			return false;
		}
		_stream.put(96 , cinAddress);
		_stream.put(100 , coutAddress);
		return true;

	}

	/**
	 * Releases the objects linked to the stream.
	 * @param _stream the stream
	 */
	public static void reset(StreamBlock _stream){
		// release previous status
		if (_stream.getInt(96) != 0){
			Heap.free(_stream.getInt(96));

		}
		if (_stream.getInt(100) != 0){
			Heap.free(_stream.getInt(100));
		}

		_stream.put(96 , 0);
		_stream.put(100 , 0);

	}

	/**
	 * Releases the stream, its linked objects and its buffer.
	 * @param _stream the stream
	 */
	public static void free(StreamBlock _stream){
		reset(_stream);
		if (_stream.getInt(104) != 0){
			Heap.free(_stream.getInt(104));
		}
		// The block itself goes last, since the linked objects and buffer are read from its
		// fields.
		Heap.free(_stream.address());
	}

}
