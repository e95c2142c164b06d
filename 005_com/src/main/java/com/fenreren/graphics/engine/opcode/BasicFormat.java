package com.fenreren.graphics.engine.opcode;

import selroTra.selroTra.DataSource;
import selroTra.selroTra.Struct;

/**
 * Constructors only forward to Struct; the kind constants reuse ExtendedFormat's values 0xA
 * and 0xC.
 */
public class BasicFormat extends Struct {
    
    public static final int KIND_FIRST = 0xA;
    public static final int KIND_LAST = 0xC;
    
    public BasicFormat(char upper) {
        super(upper);
    }

    public BasicFormat(int upper) {
        super(upper);
    }

    public BasicFormat(DataSource context, char opcode) {
        super(context, opcode);
    }
    
    public BasicFormat(DataSource context, int opcode) {
        super(context, opcode);
    }
}
