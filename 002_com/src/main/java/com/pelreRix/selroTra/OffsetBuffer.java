package com.pelreRix.selroTra;

import selroTra.selroTra.DataSource;
import selroTra.selroTra.Struct;

/**
 * Record made of four int fields.
 */
public class OffsetBuffer extends Struct
{
    //
    // Data format
    //

    /**
     * Start offset
     */
    public static final int START = 0;

    /**
     * Length offset
     */
    public static final int LENGTH = 4;

    /**
     * Size offset
     */
    public static final int SIZE = 8;

    /**
     * Data offset
     */
    public static final int DATA = 12;

    /**
     * Create an empty OffsetBuffer
     * 
     * @param size - the size of the new record.
     */
    public OffsetBuffer(char size)
    {
        // Fields are 4 bytes apart, so all four need a 16-byte record. SIZE (8) is a field offset,
        // not the record size.
        super(size);
    }

    /**
     * Create an empty OffsetBuffer
     * 
     * @param size - the size of the new record.
     */
    public OffsetBuffer(int size)
    {
        super(size);
    }

    /**
     * Create an OffsetBuffer from data.
     * 
     * @param data - the data buffer.
     * @param offset - the offset of the record.
     */
    public OffsetBuffer(DataSource data, char offset)
    {
        super(data, offset);
    }

    /**
     * Create an OffsetBuffer from data.
     * 
     * @param data - the data buffer.
     * @param offset - the offset of the record.
     */
    public OffsetBuffer(DataSource data, int offset)
    {
        super(data, offset);
    }
}
