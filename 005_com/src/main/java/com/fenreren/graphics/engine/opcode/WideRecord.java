/*
 * Keeps every ExtendedRecord accessor but reports a size of 12 bytes.
 */
package com.fenreren.graphics.engine.opcode;

public class WideRecord extends ExtendedRecord {

    public WideRecord(byte[] data, boolean bigEndian) {
        super(data, bigEndian);
    }

    @Override
    public int getSize() {
        return 12;
    }
}
