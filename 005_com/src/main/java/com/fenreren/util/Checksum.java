package com.fenreren.util;

import java.util.zip.CRC32;

import selroTra.selroTra.DataSource;
import selroTra.selroTra.selroTra.DataTools;

/**
 * Checksums over data in the simulated memory.
 */
public class Checksum {

	/**
	 * The CRC-32 register after the length bytes at index address of the data, before its final
	 * inversion: the PNG chunk CRC is its complement.
	 */
	public static int crc32(DataSource data, int address, int length) {
		CRC32 crc = new CRC32();
		for (int i = 0; i < length; i++) {
			crc.update(DataTools.readByte(data, address + i));
		}
		return ~(int) crc.getValue();
	}
}
