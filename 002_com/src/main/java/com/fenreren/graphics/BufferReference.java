package com.fenreren.graphics;

import selroTra.selroTra.DataSource;
import selroTra.selroTra.Struct;

/**
 * Record filled by the external loader: the buffer holding an opened section of an external
 * resource (field 0), and the section's fields.
 */
public class BufferReference extends Struct {

	public static final int BUFFER_OFFSET = 0;

	public BufferReference(int address) {
		super(address);
	}

	public DataSource getBuffer() {
		return (DataSource) getReference(BUFFER_OFFSET);
	}

	public DataSource setBuffer(DataSource buffer) {
		return (DataSource) setReference(BUFFER_OFFSET, buffer);
	}
}
