package com.fenreren.graphics.engine.opcode;

import render.context.Context;

/**
 * Constructors only forward to OpcodeFormat; the kind constants reuse ExtendedFormat's values 0xA
 * and 0xC.
 */
public class BasicFormat extends OpcodeFormat {
    
    public static final int KIND_FIRST = 0xA;
    public static final int KIND_LAST = 0xC;
    
    public BasicFormat(char upper) {
        super(upper);
    }

    public BasicFormat(int upper) {
        super(upper);
    }

    public BasicFormat(Context context, char opcode) {
        super(context, opcode);
    }
    
    public BasicFormat(Context context, int opcode) {
        super(context, opcode);
    }
}
