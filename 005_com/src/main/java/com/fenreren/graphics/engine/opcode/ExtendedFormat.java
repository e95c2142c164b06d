package com.fenreren.graphics.engine.opcode;

import render.context.Context;

/**
 * Adds kind constants 0xA to 0xC; every constructor only forwards its arguments to OpcodeFormat.
 */
public class ExtendedFormat extends OpcodeFormat {
    
    public static final int KIND_FIRST = 0xA;
    public static final int KIND_SECOND = 0xB;
    public static final int KIND_THIRD = 0xC;
    
    public ExtendedFormat(char upper) {
        super(upper);
    }

    public ExtendedFormat(int upper) {
        super(upper);
    }

    public ExtendedFormat(Context context, char opcode) {
        super(context, opcode);
    }
    
    public ExtendedFormat(Context context, int opcode) {
        super(context, opcode);
    }
}
