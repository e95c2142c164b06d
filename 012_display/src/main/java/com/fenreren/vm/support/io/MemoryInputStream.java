package com.fenreren.vm.support.io;

import java.io.ByteArrayInputStream;

/**
 * A stream on bytes that lie in the VM's memory (a resource): the image natives decode it in
 * place.
 */
public class MemoryInputStream extends ByteArrayInputStream {

	/**
	 * Builds a stream on the bytes.
	 */
	public MemoryInputStream(byte[] bytes) {
		super(bytes);
	}
}
