/*
 * Struct view over the 160-byte block that FrameBuffers.allocate zeroes and fills, with a constant
 * for each byte offset used. The add and subtract helpers do a read-modify-write on one int field
 * and return setInt's result, so calls can be chained as allocate does with setInt.
 */
package com.fenreren.buffers.core.frame;

import selroTra.selroTra.DataSource;
import selroTra.selroTra.Struct;

public class FrameRegisters extends Struct {

    public static final int OFFSET_0 = 0;
    public static final int OFFSET_4 = 4;
	public static final int OFFSET_8 = 8;
	public static final int OFFSET_12 = 12;
	public static final int OFFSET_16 = 16;
	public static final int OFFSET_20 = 20;
	public static final int OFFSET_24 = 24;
	public static final int OFFSET_28 = 28;
	public static final int OFFSET_32 = 32;
	public static final int OFFSET_36 = 36;
	public static final int OFFSET_40 = 40;
	public static final int OFFSET_44 = 44;
	public static final int OFFSET_48 = 48;
	public static final int OFFSET_52 = 52;
	public static final int OFFSET_56 = 56;
	public static final int OFFSET_60 = 60;
	public static final int OFFSET_64 = 64;
	public static final int OFFSET_68 = 68;
	public static final int OFFSET_72 = 72;
	public static final int OFFSET_76 = 76;
	public static final int OFFSET_80 = 80;
	public static final int OFFSET_84 = 84;
	public static final int OFFSET_88 = 88;
	public static final int OFFSET_92 = 92;
	public static final int OFFSET_96 = 96;
	public static final int OFFSET_100 = 100;
	public static final int OFFSET_104 = 104;
	public static final int OFFSET_108 = 108;
	/**
	 * Offsets 109 to 111 and 157 to 159 are not multiples of 4 and lie inside the words starting
	 * at 108 and 156; allocate writes 109 with setBoolean.
	 */
	public static final int OFFSET_109 = 109;
	public static final int OFFSET_110 = 110;
	public static final int OFFSET_111 = 111;
	public static final int OFFSET_112 = 112;
	public static final int OFFSET_116 = 116;
	public static final int OFFSET_120 = 120;
	public static final int OFFSET_124 = 124;
	public static final int OFFSET_128 = 128;
	public static final int OFFSET_132 = 132;
	public static final int OFFSET_136 = 136;
	public static final int OFFSET_140 = 140;
	public static final int OFFSET_144 = 144;
	public static final int OFFSET_148 = 148;
	public static final int OFFSET_152 = 152;
	public static final int OFFSET_156 = 156;
	public static final int OFFSET_157 = 157;
	public static final int OFFSET_158 = 158;
	public static final int OFFSET_159 = 159;
	/**
	 * Matches the 160 bytes FrameBuffers.allocate maps and zeroes.
	 */
	public static final int SIZE = 160;

    /**
     * The char and int forms pass the location straight to Struct; the DataSource forms also hand
     * the source through.
     */
    public FrameRegisters(char nativePointer){
        super(nativePointer);
    }
    
    public FrameRegisters(int r){
        super(r);
    }
    
    public FrameRegisters(DataSource autonomous, char r){
        super(autonomous, r);
    }
    
    public FrameRegisters(DataSource autonomous, int r){
        super(autonomous, r);
    }

    /**
     * Example: with 10 stored at offset 28, addHeight(5) writes 15; Java int addition wraps, so
     * 2147483647 plus 1 stores -2147483648.
     */
    public int addHeight(int delta){
    	return setInt(OFFSET_28, delta + getInt(OFFSET_28));
    }
    
    public int addWidth(int delta){
    	return setInt(OFFSET_32, delta + getInt(OFFSET_32));
    }
    
    public int addX(int delta){
    	return this.setInt(OFFSET_16, delta + getInt(OFFSET_16));
    }
    
    public int addStride(int delta){
    	return setInt(OFFSET_52, delta + getInt(OFFSET_52));
    }
    
    public int addOffset(int delta){
    	return setInt(OFFSET_48, delta + getInt(OFFSET_48));
    }
    
    /**
     * Subtracts delta from the stored value, not the reverse: with 10 at offset 48,
     * subtractOffset(3) writes 7, the same as addOffset(-3).
     */
    public int subtractOffset(int delta){
    	return setInt(OFFSET_48, getInt(OFFSET_48) - delta);
    }
    
    
    
}
