/*
 * Record type with a fixed 12-byte header, built by AbstractImage.createHeader.
 */
package com.fenreren.graphics.image.header;

public class InfoRecord extends RecordBase {

	public InfoRecord(byte[] file, boolean ext) {
		super(file, ext);
	}

	@Override
	public int getHeaderSize() {
		return 12;
	}

}
