/*
 * Adds two 16-bit fields after the six-byte Record layout; like the base fields, they go through
 * resolveOffset, so they follow setOffset and the record's byte order.
 */
package com.fenreren.graphics.engine.opcode;

import com.fenreren.microbsp.microui.Tools;

/**
 * Record with two more 16-bit values at offsets 6 and 8.
 */
public class ExtendedRecord extends Record {
    
    public ExtendedRecord(byte[] data, boolean bigEndian) {
        super(data, bigEndian);
    }

    public char getThirdChar() {
        return Tools.get16(this.data, resolveOffset(6), bigEndian);
    }

    public char getFourthChar() {
        return Tools.get16(this.data, resolveOffset(8), bigEndian);
    }
    
    /**
     * Six base bytes plus two 16-bit values gives ten.
     */
    @Override
    public int getSize() {
        return 10;
    }
    
    public void setThirdChar(char word) {
        Tools.set16(this.data, word, resolveOffset(6), bigEndian);
    }

    public void setFourthChar(char word) {
        Tools.set16(this.data, word, resolveOffset(8), bigEndian);
    }
    
    /**
     * Each side resolves its own offset, so the source may sit at another position or in another
     * buffer.
     */
    public void copyExtended(ExtendedRecord other) {
        super.copyFrom(other);
        this.setThirdChar(other.getThirdChar());
        this.setFourthChar(other.getFourthChar());
    }
}
