/*
 * Creates a layer from two mapped 64-byte buffers, a 120 x 80 size and 48 as the frame value. It
 * then reads back the layer's registers and those of its frame block, has scratch buffers
 * configured, and checks that releasing the layer clears only those. A second case checks how a
 * negative rate is stored.
 */
package com.fenreren.buffers.core.layer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenreren.buffers.core.frame.FrameBuffers;
import com.fenreren.buffers.core.frame.FrameRegisters;

import org.junit.jupiter.api.Test;

import platform.memory.management.MemoryManager;
import selroTra.selroTra.DataSource;

/**
 * A layer in the simulated memory: its block holds the two buffers, the sizes and a frame block
 * whose registers are set up, given scratch buffers and cleared again.
 */
class LayerSetupTest {

	@Test
	void createConfigureAndReleaseALayer() {
		DataSource bufferA = MemoryManager.map(new byte[64]);
		DataSource bufferB = MemoryManager.map(new byte[64]);
		// A nonzero address means the layer was made; 120 and 80 come back at offsets 4 and 16,
		// and 48 reaches the frame block.
		int address = LayerSetup.createLayer(bufferA, bufferB, 120, 80, 48);
		assertNotEquals(0, address);

		LayerRegisters layer = new LayerRegisters(address);
		assertEquals(bufferA.getAddress(), layer.getInt(LayerRegisters.OFFSET_0));
		assertEquals(120, layer.getInt(LayerRegisters.OFFSET_4));
		assertEquals(0, layer.getInt(LayerRegisters.OFFSET_8));
		assertEquals(bufferB.getAddress(), layer.getInt(LayerRegisters.OFFSET_12));
		assertEquals(80, layer.getInt(LayerRegisters.OFFSET_16));
		assertEquals(1, layer.getInt(LayerRegisters.OFFSET_28));

		// Offset 32 of the layer holds the address of its frame block.
		FrameRegisters frame = new FrameRegisters(layer.getInt(LayerRegisters.OFFSET_32));
		int output = frame.getInt(FrameRegisters.OFFSET_104);
		assertNotEquals(0, output);
		assertEquals(1, frame.getInt(FrameRegisters.OFFSET_0));
		// With 48 the step count is (48 >> 4) + 1 = 3 + 1 = 4, while offset 20 keeps 48 itself.
		assertEquals((48 >> 4) + 1, frame.getInt(FrameRegisters.OFFSET_4));
		assertEquals(32768, frame.getInt(FrameRegisters.OFFSET_8));
		assertEquals(48, frame.getInt(FrameRegisters.OFFSET_20));
		// The output address fills offsets 60, 64 and 68 as well as 104.
		assertEquals(output, frame.getInt(FrameRegisters.OFFSET_60));
		assertEquals(output, frame.getInt(FrameRegisters.OFFSET_64));
		assertEquals(output, frame.getInt(FrameRegisters.OFFSET_68));
		assertFalse(frame.getBoolean(FrameRegisters.OFFSET_109));

		// Configuring with the layer's own 120 x 80 size succeeds and puts two distinct nonzero
		// scratch addresses at offsets 96 and 100.
		assertTrue(FrameBuffers.configureBuffers(frame, 120, 80));
		int scratchA = frame.getInt(FrameRegisters.OFFSET_96);
		int scratchB = frame.getInt(FrameRegisters.OFFSET_100);
		assertNotEquals(0, scratchA);
		assertNotEquals(0, scratchB);
		assertNotEquals(scratchA, scratchB);

		// Releasing zeroes both scratch slots but leaves the output address at 104.
		LayerSetup.releaseLayer(layer);
		assertEquals(0, frame.getInt(FrameRegisters.OFFSET_96));
		assertEquals(0, frame.getInt(FrameRegisters.OFFSET_100));
		assertEquals(output, frame.getInt(FrameRegisters.OFFSET_104));
	}

	@Test
	void aNegativeDrainRateDisablesTheStepsAndKeepsItsMagnitude() {
		// With -48 the step count at offset 4 is 0 rather than a value computed from -48, and
		// offset 20 holds the magnitude 48.
		FrameRegisters frame = new FrameRegisters(FrameBuffers.allocate(16, -48));
		assertEquals(0, frame.getInt(FrameRegisters.OFFSET_4));
		assertEquals(48, frame.getInt(FrameRegisters.OFFSET_20));
	}
}
