/*
 * Creates a layer by allocating a frame register block, then mapping and zeroing a LayerRegisters
 * block that records the two source addresses, the sizes and the frame block address; releaseLayer
 * follows that stored address back to finish the frame.
 */
package com.fenreren.buffers.core.layer;

import selroTra.selroTra.Memory;
import selroTra.selroTra.DataSource;
import platform.memory.management.MemoryManager;

import com.fenreren.buffers.core.frame.FrameBuffers;
import com.fenreren.buffers.core.frame.FrameRegisters;

public class LayerSetup {

	/**
	 * @param bufferA
	 * @param bufferB
	 * @param layerWidth
	 * @param layerHeight
	 * @param byteDrainRate 
	 * @return the address of the layer registers, 0 on error
	 */
	public static int createLayer(DataSource bufferA, DataSource bufferB, int layerWidth, int layerHeight, int byteDrainRate){
	    // MAX_LAYER_SIZE << 2 is 2048 * 4 = 8192 bytes of output buffer.
	    int slab = FrameBuffers.allocate(MAX_LAYER_SIZE << 2, byteDrainRate);
	    if (slab == 0)
	        return 0;
	    int size = LayerRegisters.SIZE;
	    byte[] layer = new byte[size];
	    int layerAddr = MemoryManager.map(layer).getAddress();
	    layerBuffer = layer;
	    size += layerAddr;
	    // Clears bytes layerAddr+35 down to layerAddr.
	    while (--size >= layerAddr){
	        Memory.getInstance().writeByte(size, (byte)0);
	    }
	    LayerRegisters lreg = new LayerRegisters(layerAddr);
	    lreg.setInt(LayerRegisters.OFFSET_0, bufferA.getAddress());
	    lreg.setInt(LayerRegisters.OFFSET_12, bufferB.getAddress());
	    lreg.setInt(LayerRegisters.OFFSET_4, layerWidth);
	    lreg.setInt(LayerRegisters.OFFSET_16, layerHeight);
	    lreg.setInt(LayerRegisters.OFFSET_28, 1);
	    // releaseLayer reads this slot to rebuild the FrameRegisters view, so it must hold
	    // allocate's result.
	    lreg.setInt(LayerRegisters.OFFSET_32, slab);
	    return layerAddr;
	}
	
	public static void releaseLayer(LayerRegisters lreg){
	    int slab = lreg.getInt(LayerRegisters.OFFSET_32);
	    FrameRegisters reg = new FrameRegisters(slab);
	    FrameBuffers.finishFrame(reg);
	}
	
    public static final int MAX_LAYER_SIZE = 2048;

	private static byte[] layerBuffer;
}
