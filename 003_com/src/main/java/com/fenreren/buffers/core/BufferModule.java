package com.fenreren.buffers.core;

/**
 * Marks the classes that lay out buffers in the simulated memory (a marker: its implementations
 * call no member of it).
 */
public interface BufferModule {
}
