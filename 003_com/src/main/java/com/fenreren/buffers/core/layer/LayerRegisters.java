/*
 * Struct view over a 36-byte layer block of nine int fields at offsets 0 to 32, which
 * LayerSetup.createLayer zeroes and fills; addCount and addLimit add a delta to the fields at 8
 * and 20.
 */
package com.fenreren.buffers.core.layer;

import selroTra.selroTra.DataSource;
import selroTra.selroTra.Struct;

public class LayerRegisters extends Struct {



    public static final int OFFSET_0 = 0;
    public static final int OFFSET_4 = 4;
	public static final int OFFSET_8 = 8;
	public static final int OFFSET_12 = 12;
	public static final int OFFSET_16 = 16;
	public static final int OFFSET_20 = 20;
	public static final int OFFSET_24 = 24;
	public static final int OFFSET_28 = 28;
	public static final int OFFSET_32 = 32;
	public static final int SIZE = 36;

    public LayerRegisters(char nativePointer){
        super(nativePointer);
    }
    
    public LayerRegisters(int r){
        super(r);
    }
    
    public LayerRegisters(DataSource autonomous, char r){
        super(autonomous, r);
    }
    
    public LayerRegisters(DataSource autonomous, int r){
        super(autonomous, r);
    }

    /**
     * createLayer leaves offsets 8 and 20 at zero, so the first addCount(n) stores n.
     */
    public int addCount(int delta){
    	return setInt(OFFSET_8, delta + getInt(OFFSET_8));
    }
    
    public int addLimit(int delta){
    	return setInt(OFFSET_20, delta + getInt(OFFSET_20));
    }
    
}
