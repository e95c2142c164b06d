package com.fenreren.compress.zlib;

import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

import selroTra.selroTra.Memory;

/**
 * Inflates a zlib stream held in the simulated memory into another range of it.
 */
public class ZlibInflater {

	/**
	 * Inflates the srcLen bytes at srcAddr into the dstLen bytes at dstAddr.
	 *
	 * @return 0 when the stream fills the destination, -2 when the work buffers cannot be had,
	 *         -3 when the stream is corrupt or too short
	 */
	public static int inflate(int srcAddr, int dstAddr, int srcLen, int dstLen) {
		byte[] in;
		byte[] out;
		try {
			in = new byte[srcLen];
			out = new byte[dstLen];
		} catch (OutOfMemoryError e) {
			return -2;
		}
		Memory memory = Memory.getInstance();
		for (int i = 0; i < srcLen; i++) {
			in[i] = memory.readByte(srcAddr + i);
		}
		Inflater inflater = new Inflater();
		try {
			inflater.setInput(in);
			int done = 0;
			while (done < dstLen && !inflater.finished() && !inflater.needsInput() && !inflater.needsDictionary()) {
				done += inflater.inflate(out, done, dstLen - done);
			}
			if (done < dstLen) {
				return -3;
			}
		} catch (DataFormatException e) {
			return -3;
		} finally {
			inflater.end();
		}
		for (int i = 0; i < dstLen; i++) {
			memory.writeByte(dstAddr + i, out[i]);
		}
		return 0;
	}
}
