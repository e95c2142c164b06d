package com.fenreren.graphics.engine.opcode;

/**
 * Holds an opcode code, its kind and whether it is enabled.
 */
public class OpcodeInfo {
    
    /**
     * Fixed at construction; only enabled can change afterwards.
     */
    public final int code;
    public final int kind;
    public boolean enabled;
    
    /**
     * Constructor
     * @param code opcode code
     * @param kind opcode kind
     */
    public OpcodeInfo(int code, int kind) {
        this.code = code;
        this.kind = kind;
        
        /*
         * Some kinds start enabled by default.
         */
        
        switch(this.kind) {
            // Kinds 0, 3, 4, 13, 14 and 15 start enabled; every other kind, negative ones
            // included, starts disabled.
            case 0:
            case 3:
            case 4:
            case 13:
            case 14:
            case 15:
                this.enabled = true;
                break;
                
            default:
                this.enabled = false;
        }
    }
    
}
