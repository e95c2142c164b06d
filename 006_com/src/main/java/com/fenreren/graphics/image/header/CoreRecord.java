/*
 * Record type with a fixed 12-byte header, built by HeaderFactory.createHeader.
 */
package com.fenreren.graphics.image.header;

public class CoreRecord extends RecordBase {

	public CoreRecord(byte[] xboot, boolean endian) {
		super(xboot, endian);
	}
	
	@Override
	public int getHeaderSize() {
		return 12;
	}

}
