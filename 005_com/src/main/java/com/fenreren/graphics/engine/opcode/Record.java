package com.fenreren.graphics.engine.opcode;

import com.pelreRix.selroTra.ColorUtils;
import com.fenreren.microbsp.microui.Tools;

/**
 * View on an opcode record stored in a byte buffer, starting at a settable offset.
 */
public class Record {

    public final byte[] data;
    public final boolean bigEndian;
    
    /**
     * Offset of the record's first field within {@link #data}.
     * It is zero after construction and can be changed with {@link #setOffset(int)}.
     */
    private int offset;  
    
    public Record(byte[] data, boolean bigEndian) {
        this.data = data;
        this.bigEndian = bigEndian;
        this.offset = 0;
    }
    
    /**
     * Not bounds-checked here; a bad offset only fails later, when an accessor indexes data.
     */
    public void setOffset(int offset) {
        this.offset = offset;
    }
    
    
    /**
     * Returns the 16-bit value at record offset 0.
     * @return opcode first char
     */
    public char getFirstChar() {
        // Layout from the offset: bytes 0-1 and 2-3 hold 16-bit values, byte 4 and byte 5 single
        // bytes.
        return Tools.get16(this.data, resolveOffset(0), bigEndian);
    }

    /**
     * Returns the 16-bit value at record offset 2.
     * @return second char
     */
    public char getSecondChar() {
        return Tools.get16(this.data, resolveOffset(2), bigEndian);
    }

    /**
     * Returns the byte at record offset 5.
     */
    public byte getByte5() {
        return this.data[resolveOffset(5)];
    }

    /**
     * Returns the byte at record offset 4.
     */
    public byte getByte4() {
        return this.data[resolveOffset(4)];
    }

    /** 
     * Returns the record size in bytes.
     */
    public int getSize() {
        // Constant whatever the offset; subclasses override it to report their longer layouts.
        return 6;
    }

    /**
     * Sets the 16-bit value at record offset 0.
     * @param word
     */
    public void setFirstChar(char word) {
        Tools.set16(this.data, word, resolveOffset(0), bigEndian);
    }

    /**
     * Sets the 16-bit value at record offset 2.
     * @param word
     */
    public void setSecondChar(char word) {
        Tools.set16(this.data, word, resolveOffset(2), bigEndian);
    }

    /**
     * Sets the byte at record offset 5.
     * @param data
     */
    public void setByte5(byte data) {
        this.data[resolveOffset(5)] = data;
    }

    /**
     * Sets the byte at record offset 4.
     * @param data
     */
    public void setByte4(byte data) {
        this.data[resolveOffset(4)] = data;
    }

    /**
     * Tests flag 4 of the byte at record offset 5.
     */
    public boolean isFlagSet() {
        return ColorUtils.hasFlag(this.getByte5(), 4);
    }

    /**
     * Copies only the six base bytes, each read and written at its own record's offset. This lets
     * two views over one buffer copy between positions even if either is a subclass.
     */
    public void copyFrom(Record other) {
        this.setFirstChar(other.getFirstChar());
        this.setSecondChar(other.getSecondChar());
        this.setByte5(other.getByte5());
        this.setByte4(other.getByte4());        
    }
    
    /**
     * Get the actual offset to be use to access this record.
     * @param from origin offset 
     * @return final data offset
     */
    protected int resolveOffset(int from) {
        // Every accessor goes through here, so subclasses can remap fields. For example, offset 12
        // puts byte 5 at data[17].
        return offset + from;
    }

}
