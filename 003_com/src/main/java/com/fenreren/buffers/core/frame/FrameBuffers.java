/*
 * Builds and tears down the 160-byte register block that FrameRegisters reads. allocate maps a
 * zeroed block plus an output array and fills its first fields. configureBuffers then maps two
 * scratch arrays into offsets 96 and 100, and clearBuffers or finishFrame zero those two slots
 * again. The mapped arrays are held in static fields, so each call replaces the arrays kept by the
 * previous one.
 */
package com.fenreren.buffers.core.frame;

import selroTra.selroTra.Memory;
import platform.memory.management.MemoryManager;

import com.fenreren.buffers.core.BufferModule;

public class FrameBuffers implements BufferModule {


	/**
	 * Allocates a zeroed register block and an output buffer, and initializes the registers.
	 * @param bytesPerFrame size of the output buffer
	 * @param byteDrainRate drain rate; a negative value disables the drain steps
	 * @return the address of the register block
	 */
	public static int allocate(int bytesPerFrame, int byteDrainRate){
	    int size = 160;
	    byte[] buf = new byte[size];
	    byte[] outbuf = new byte[bytesPerFrame];
	    int bufAddr = MemoryManager.map(buf).getAddress();
        int outbufAddr = MemoryManager.map(outbuf).getAddress();
        inputBuffer = buf;
        outputBuffer = outbuf;
        int sz = bufAddr + size;
        // Pre-decrement writes bytes bufAddr+159 down to bufAddr, exactly the 160 mapped bytes.
        while (--sz >= bufAddr){
            Memory.getInstance().writeByte(sz, (byte)0);
        }
        FrameRegisters reg = new FrameRegisters(bufAddr);
        reg.setInt(FrameRegisters.OFFSET_104, outbufAddr);
        reg.setInt(FrameRegisters.OFFSET_0, 1);
        reg.setBoolean(FrameRegisters.OFFSET_109, false);
        reg.setInt(FrameRegisters.OFFSET_8, 32768);
        // Each setInt result is passed on to the next call, so the value read back from offset 104
        // lands in 68, 64 and 60.
        reg.setInt(FrameRegisters.OFFSET_60, reg.setInt(FrameRegisters.OFFSET_64, reg.setInt(FrameRegisters.OFFSET_68, reg.getInt(FrameRegisters.OFFSET_104))));
        // Example: 32 gives offset 4 = (32>>4)+1 = 3 and offset 20 = 32; -32 gives 0 and 32; 0
        // gives 1 and 0.
        if (byteDrainRate < 0){
        	reg.setInt(FrameRegisters.OFFSET_4, 0);
        	byteDrainRate = -byteDrainRate;
        } else
        	reg.setInt(FrameRegisters.OFFSET_4, (byteDrainRate >> 4) + 1);
        reg.setInt(FrameRegisters.OFFSET_20, byteDrainRate);
        
        return bufAddr;
	}
	
	public static boolean configureBuffers(FrameRegisters regs, int layerWidth, int layerHeight){
	    clearBuffers(regs);
	    int size = 640;
        byte[] bufferA = new byte[size];
        size = 576;
        byte[] bufferB = new byte[size];
        int scratchA = MemoryManager.map(bufferA).getAddress();
        int scratchB = MemoryManager.map(bufferB).getAddress();
        scratchBufferA = bufferA;
        scratchBufferB = bufferB;
        regs.setInt(FrameRegisters.OFFSET_96, scratchA);
        regs.setInt(FrameRegisters.OFFSET_100, scratchB);
	    return true;
	}
	
	/**
	 * Called at the start of both configureBuffers and finishFrame, so either one leaves offsets
	 * 96 and 100 zero before doing anything else.
	 */
	public static void clearBuffers(FrameRegisters regs){
	    int rollover = regs.getInt(FrameRegisters.OFFSET_96);
	    if (rollover != 0){
	    }
	    rollover = regs.getInt(FrameRegisters.OFFSET_100);
	    if (rollover != 0){
	    }
        regs.setInt(FrameRegisters.OFFSET_96, 0);
        regs.setInt(FrameRegisters.OFFSET_100, 0);
	}
	
	public static void finishFrame(FrameRegisters regs){
	    clearBuffers(regs);
	    int objHandle = regs.getInt(FrameRegisters.OFFSET_104);
	    if (objHandle != 0){
	    }
	}
	
    private static byte[] scratchBufferA;
    private static byte[] scratchBufferB;
    /* Keep references to the arrays whose addresses are stored in the registers. */
    private static byte[] outputBuffer;
    private static byte[] inputBuffer;
    
}
