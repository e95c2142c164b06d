package com.fenreren.graphics.engine.opcode;

import selroTra.selroTra.DataSource;
import selroTra.selroTra.Struct;

/**
 * Adds kind constants 0xA to 0xC; every constructor only forwards its arguments to Struct.
 */
public class ExtendedFormat extends Struct {
    
    public static final int KIND_FIRST = 0xA;
    public static final int KIND_SECOND = 0xB;
    public static final int KIND_THIRD = 0xC;
    
    public ExtendedFormat(char upper) {
        super(upper);
    }

    public ExtendedFormat(int upper) {
        super(upper);
    }

    public ExtendedFormat(DataSource context, char opcode) {
        super(context, opcode);
    }
    
    public ExtendedFormat(DataSource context, int opcode) {
        super(context, opcode);
    }
}
